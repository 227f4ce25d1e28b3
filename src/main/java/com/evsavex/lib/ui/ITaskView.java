package com.evsavex.lib.ui;

/**
 * 任务结果监听
 *
 */
public interface ITaskView {

	/**
	 * 执行成功时回调
	 * 
	 * @param handlerId
	 * @param parentHandlerId
	 * @param obj
	 */
	void onTaskSuccess(int handlerId, int parentHandlerId, Object obj);

	/**
	 * 执行失败回调
	 * 
	 * @param handlerId
	 * @param parentHandlerId
	 * @param obj
	 */
	void onTaskFail(int handlerId, int parentHandlerId, Object obj);

}
