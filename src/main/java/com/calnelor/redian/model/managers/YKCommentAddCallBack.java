/*
 * Returns the result of posting a new comment, along with the comment the server sent back.
 */
package com.calnelor.redian.model.managers;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKComment;

/**
 * 添加评论的回调接口
 *
 */
public interface YKCommentAddCallBack {

	public void callback(YKResult result,YKComment comment);
}
