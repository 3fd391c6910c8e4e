/*
 * Holds the upload address; both event URLs share one base.
 */
package com.ralsatro.statistics;

class LpConstants {

	private static String BASE_URL = "https://log.sdk.stats.example/pd?r=";
	final static String URL_EVENT = BASE_URL;
	final static String URL_MULT_EVENT = BASE_URL;

}
