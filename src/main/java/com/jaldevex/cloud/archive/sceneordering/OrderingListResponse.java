/*
 * Response built from a JSON object that carries backup items and a count, both filled in
 * afterwards through setters.
 */
package com.jaldevex.cloud.archive.sceneordering;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.BackupItem;

import java.util.List;

import org.json.JSONObject;

public class OrderingListResponse extends ApiResponse {

	/**
	 * Null until setItems is called, unlike the list fields in the other responses, which start
	 * empty.
	 */
	private List<BackupItem> items;
	/**
	 * Set on its own and not tied to the size of items.
	 */
	private int count;
	
	public OrderingListResponse(JSONObject _jsonObject) {
		super(_jsonObject);
	}
	
	public void setItems(List<BackupItem> items){
		this.items = items;
	}
	
	public void setCount(int count){
		this.count = count;
	}
	
	public List<BackupItem> getItems(){
		return this.items;
	}
	
	public int getCount(){
		return this.count;
	}
}
