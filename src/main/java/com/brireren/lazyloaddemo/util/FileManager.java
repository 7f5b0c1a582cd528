/*
 * Builds the app's save path by appending a fixed folder name to CommonUtil's root file path.
 */
package com.brireren.lazyloaddemo.util;

public class FileManager {

	
	public static String getSaveFilePath(){
		if (CommonUtil.hasSDCard()) {
			return CommonUtil.getRootFilePath() + "com.g1a1m7.lazyloaderdemo";
		} else {
			return CommonUtil.getRootFilePath() + "com.g1a1m7.lazyloaderdemo";
		}
	}
	
}
