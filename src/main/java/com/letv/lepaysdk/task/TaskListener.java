/*
 * Declares a generic callback with a start hook taking no arguments and a finish hook that
 * receives a TaskResult of T.
 */
package com.letv.lepaysdk.task;

public interface TaskListener<T> {

    void onPreExcuete();

    void onFinish(TaskResult<T> taskResult);
    
}
