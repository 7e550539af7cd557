/*
 * Base request for paged archive queries: it holds a start index and a page limit, and both start
 * out as invalid markers. Subclasses give their own request type and priority. Callers set the
 * paging values and then call validate, which checks the sub-organization first and the paging
 * values second.
 */
package com.jaldevex.cloud.archive;

import android.text.TextUtils;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.AppConstants;
import com.jaldevex.cloud.utils.CloudConstants;
import com.jaldevex.cloud.utils.log.Logger;

public class ArchiveRequest extends WiseRequest {

	final String tag = "WiSeCloudArchiveRequest";
	
	protected long timeout;
	protected String startIndex = CloudConstants.INVALID_STRING;
	protected int limit = CloudConstants.INVALID_INT;
	
	public ArchiveRequest()
	{
		timeout = CloudConstants.INVALID_INT;
	}
	
	@Override
	public int getRequestType() {
		// The archive request type is used only when the base request has no positive type of its
		// own; otherwise the inherited type wins.
		if(super.getRequestType() <= 0) {
			return AppConstants.REQUEST_TYPE_ARCHIVE;
		} else {
			return super.getRequestType();
		}
	}
	
	@Override
	public int getPriority() {
		// The choice of 166 depends on the inherited request type, not on any inherited priority
		// value.
		if(super.getRequestType() <= 0) {
			return 166;
		} else {
			return super.getPriority();
		}
	}
	
	public void setStartIndex(String startIndex) {
        this.startIndex = startIndex;
    }
	
	public void setLimit(int limit) {
        this.limit = limit;
    }
    
    public String getStartIndex() {
        return this.startIndex;
    }
    
    public int getLimit() {
        return this.limit;
    }
    
	public int validate() {
		// A non-zero result from the sub-organization check is returned unchanged and the paging
		// checks are skipped. Otherwise limit is checked before start index, so at most one
		// message is logged before 705 is returned.
		int result = super.validateSubOrganizationId();
		if(result == 0) {
			String message = "";
			if(getLimit() == CloudConstants.INVALID_INT) {
				message += "INVALID LIMIT" + " ||";
			} else if(TextUtils.isEmpty(getStartIndex())) {
				message += "INVALID START INDEX" + " ||";
			}
			if(!TextUtils.isEmpty(message)) {
				Logger.e(tag, message);
				result = 705;
			}
		}
		return result;
	}
}
