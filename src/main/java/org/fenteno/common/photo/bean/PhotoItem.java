package org.fenteno.common.photo.bean;

/**
 * A photo of the grid: a local file path or a remote url. The local path wins when both are set.
 */
public class PhotoItem {

	private String localPath;
	private String remotePath;

	public String getLocalPath() {
		return localPath;
	}

	public String getRemotePath() {
		return remotePath;
	}

	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}

}
