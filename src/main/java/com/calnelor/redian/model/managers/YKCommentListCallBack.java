/*
 * Returns the result of a comment list request, together with the parsed comments.
 */
package com.calnelor.redian.model.managers;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKComment;

import java.util.ArrayList;

/**
 * 评论列表回调
 *
 */
public interface YKCommentListCallBack {
	
	public void callback(YKResult result, ArrayList<YKComment> commentlist);

}
