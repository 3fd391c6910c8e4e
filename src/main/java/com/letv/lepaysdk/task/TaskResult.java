package com.letv.lepaysdk.task;

/**
 * What a task hands to TaskListener.onFinish.
 */
public class TaskResult<T> {
}
