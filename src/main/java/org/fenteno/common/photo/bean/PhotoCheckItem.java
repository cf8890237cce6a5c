/*
 * PhotoItem with a selection flag, false until setIsSeleted changes it.
 */
package org.fenteno.common.photo.bean;

public class PhotoCheckItem extends PhotoItem {

	
	private boolean isSeleted = false;


	public boolean isSeleted() {
		return isSeleted;
	}

	public void setIsSeleted(boolean isSeleted) {
		this.isSeleted = isSeleted;
	}

}
