/*
 * Holds a product code, a product grade ID, a grade code, a thumbnail zip name and whether that
 * zip is downloaded, with one getter and one setter per field. None of the fields has an
 * initializer, so the strings are null and the flag is false until they are set.
 */
package com.dranonix.ilit.sqllite;

public class ThumbnailItem {

	private String productCode;

	private String productGradeID;

	private String gradeCode;

	private boolean isThumbnailsDownload;

	private String thumnailZipName;

	public void setGradeCode(String gradeCode){
		this.gradeCode=gradeCode;
	}

	public String getGradeCode(){
		return gradeCode;
	}

	public void setThumbnailsDownload(boolean isThumbnailsDownload){
		this.isThumbnailsDownload=isThumbnailsDownload;
	}

	public boolean isThumbnailsDownload(){
		return isThumbnailsDownload;
	}

	public void setThumnailZipName(String thumnailZipName){
		this.thumnailZipName=thumnailZipName;
	}

	public String getThumnailZipName(){
		return thumnailZipName;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductGradeID() {
		return productGradeID;
	}

	public void setProductGradeID(String productGradeID) {
		this.productGradeID = productGradeID;
	}



}
