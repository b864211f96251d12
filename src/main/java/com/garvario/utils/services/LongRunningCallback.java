/*
 * Callback invoked with a long-running job's result and an Exception argument.
 */
package com.garvario.utils.services;

public interface LongRunningCallback<ResultType>  {
    void onRunningFinished(ResultType result, Exception ex);
}
