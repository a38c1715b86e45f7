package com.ge.predix.mobile.core;

/**
 * This interface should be implemented by any class that is to be used in the process of a boot relaunch
 * giving the ability to complete any tasks or obtain any data needed prior to full app startup.
 */
public interface BootRestartWorkflowTask {
  /**
   * This method will be called once to allow the client access to perform any required tasks
   * during the IoT Mobile boot relaunch workflow.
   *
   * @param callback  the <code>BootRestartWorkflowTaskCompleted</code> to be called
   *                  when the <code>BootRestartWorkflowTask</code> has completed its required functions
   */
  void performTask(BootRestartWorkflowTaskCompleted callback);

  /**
   * This interface must be called after the BootRestartWorkflowTask has completed its operations
   * and is ready to hand control back to the IoT Mobile framework.
   *
   * This call is required and must be done even if the client is performing the boot relaunch but then exiting
   * the application to not have it re-launch.
   */
  interface BootRestartWorkflowTaskCompleted {
    /**
     * Must be called exactly once per performTask, even when the client exits instead of
     * relaunching, or the boot relaunch workflow does not resume.
     */
    void taskComplete();
  }
}
