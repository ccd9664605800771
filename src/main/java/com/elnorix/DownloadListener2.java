/*
 * Receives download progress as a whole percentage and, at the end, whether the download
 * succeeded.
 */
package com.elnorix;

public interface DownloadListener2 {

	void onDownloadResult(boolean success);
	void onProgress(int percent);
}
