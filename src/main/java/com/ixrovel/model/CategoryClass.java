package com.ixrovel.model;

/**
 * One entry of ExecutionClassConfig.xml: a test category and the execution class that runs it.
 */
public class CategoryClass {
	private String categoryName;
	private String className;
	private String qcFolderName;

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getQCFolderName() {
		return qcFolderName;
	}

	public void setQCFolderName(String qcFolderName) {
		this.qcFolderName = qcFolderName;
	}
}
