/*
 * Holds the three comma-separated fields of a cid file; only platformId can be read from outside.
 */
package com.veltefen.messagesdk.entity;

/**
 * cid 文件内容: fake,platformId,builder
 */
public class CidInfo {
	private String fake;
	private String platformId;
	private String builder;

	public CidInfo(String fake, String platformId, String builder) {
		this.fake = fake;
		this.platformId = platformId;
		this.builder = builder;
	}

	public String getPlatformId() {
		return platformId;
	}
}
