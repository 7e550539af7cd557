/*
 * Archive request for scene ordering. It adds its own request type, priority 169, a scene index
 * and a timestamp, and can set the start index from a number. validate2 repeats the parent's
 * paging checks but reports a different failure code.
 */
package com.jaldevex.cloud.archive.sceneordering;

import android.text.TextUtils;

import com.jaldevex.cloud.archive.ArchiveRequest;
import com.jaldevex.cloud.utils.AppConstants;
import com.jaldevex.cloud.utils.CloudConstants;
import com.jaldevex.cloud.utils.log.Logger;

import java.math.BigDecimal;

public class SceneOrderingArchivedRequest extends ArchiveRequest {
	
	private String logTag = "WiseCloudGetSceneOrderingArchivedRequest";
	private int sceneIndex;
	private long timestamp;
	
	public void setValue(double value) {
		// Replaces the start index with the value rounded half up to exactly six decimals and
		// printed without an exponent; for example, 1.5 becomes "1.500000".
		startIndex = new BigDecimal(value).setScale(6, BigDecimal.ROUND_HALF_UP).toPlainString();		
	}
	
	@Override
	public int getRequestType() {
		// Same fallback as the parent, but to the scene-ordering type. A positive type set on the
		// base request still takes precedence.
		if (super.getRequestType() <= 0) {
			return AppConstants.REQUEST_TYPE_SCENE_ORDERING_ARCHIVE;
		} else {
			return super.getRequestType();
		}
	}

	@Override
	public int getPriority() {
		// As in the parent, the request type check decides whether 169 or the inherited priority
		// is returned.
		if (super.getRequestType() <= 0) {
			return 169;
		} else {
			return super.getPriority();
		}
	}
	
	public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
	
	@Override
	public void setLimit(int limit) {
        super.limit = limit;
    }

	public void setSceneIndex(int sceneIndex) {
        this.sceneIndex = sceneIndex;
    }
	
	public String getStartIndex() {
        return super.startIndex;
    }
    
    public int getLimit() {
        return super.limit;
    }
    
    public int getSceneIndex() {
        return this.sceneIndex;
    }
    
    public long getTimestamp(){
    	return this.timestamp;
    }
	
	/**
	 * Checks run in the same order as the parent's validate but fail with 703. The inherited
	 * validate still returns 705 for the same request.
	 */
	public int validate2() {
		int result = super.validateSubOrganizationId();
		if (result == 0) {
			String message = "";
			if (getLimit() == CloudConstants.INVALID_INT) {
				message += "INVALID LIMIT" + " ||";
			} else if (TextUtils.isEmpty(getStartIndex())) {
				message += "INVALID START INDEX" + " ||";
			}
			if (!TextUtils.isEmpty(message)) {
				Logger.e(logTag, message);
				result = 703;
			}
		}
		return result;
	}
}
