/*
 * Parcelable data holder for one typeface, used both as the list row model and as the payment
 * entity. equals and hashCode rest on key, author, version, file size and file url, so a list
 * reload can find the same font again. Parcel reads and writes follow one fixed field order that
 * both sides must keep in step. Description is not stored, and position is not parcelled.
 */
package com.tormelin.setting.color;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;

import com.tormelin.payment.SuperPaymentEntity;

public class TypefaceEntity extends SuperPaymentEntity {
	
	public static final int CENTER_GRAVITY = Gravity.CENTER;
	public static final int UNSET_VALUE = Integer.MIN_VALUE;
	
	private String key;
	private String fileUrl;
	private String author;
	
	/**
	 * The version forms row keys with label_typeface, serves as the download key and is checked
	 * for an existing font file during payment.
	 */
	private String version;
	private String summary;
	private String coverUrl;
	private String previewUrl;
	
	private String fileName;
	private String sizeText;
	private int fileSize;
	/**
	 * Read by the payment flow: 1 starts a direct download and 4 makes onPayBegin report true;
	 * LoadTypefaceThread copies it from a reloaded equal entity.
	 */
	private int weight;
	/**
	 * Category 0 lets canPay go straight to page 1 without a font file check.
	 */
	private int category;
	private int sortOrder;
	private int priceType;
	/**
	 * Holds what the download code stores here: the percent during a download, or the DAO state on
	 * load.
	 */
	private int downloadStatus;
	/**
	 * Starts at -1; the progress callback sets it to 0 while a download runs, and loads copy the
	 * DAO progress in.
	 */
	private int progress = -1;
	private String sampleText;
	
	/**
	 * Starts at -1 and is neither written to nor read from a Parcel, so an unparcelled copy always
	 * returns -1 here.
	 */
	private int position = -1;
	
	private String regionCode;
	private String licenseUrl;
	private String downloadUrl;
	private String checksum;
	
	public TypefaceEntity() {
	}
	
	public TypefaceEntity(Parcel in) {
		readFromParcel(in);
	}
	
	@Override
	public String getKey() {
		return key;
	}
	
	@Override
	public void setKey(String id) {
		this.key = id;
	}
	
	@Override
	public String getFileUrl() {
		return fileUrl;
	}
	
	@Override
	public void setFileUrl(String url) {
		this.fileUrl = url;
	}
	
	/**
	 * No description is stored: the getter returns null and the setter drops its argument.
	 */
	@Override
	public String getDescription() {
		return null;
	}
	
	@Override
	public void setDescription(String description) {
	}
	
	@Override
	public String getAuthor() {
		return author;
	}
	
	@Override
	public void setAuthor(String author) {
		this.author = author;
	}
	
	@Override
	public String getVersion() {
		return version;
	}
	
	@Override
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getSummary() {
		return summary;
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	@Override
	public String getCoverUrl() {
		return coverUrl;
	}
	
	@Override
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	
	public String getPreviewUrl() {
		return previewUrl;
	}
	
	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}
	
	@Override
	public String getFileName() {
		return fileName;
	}
	
	@Override
	public void setFileName(String name) {
		this.fileName = name;
	}
	
	@Override
	public String getSizeText() {
		return sizeText;
	}
	
	@Override
	public void setSizeText(String sizeText) {
		this.sizeText = sizeText;
	}
	
	@Override
	public int getFileSize() {
		return fileSize;
	}
	
	@Override
	public void setFileSize(int size) {
		this.fileSize = size;
	}
	
	@Override
	public int getWeight() {
		return weight;
	}
	
	@Override
	public void setWeight(int weight) {
		this.weight = weight;
	}
	
	public int getCategory() {
		return category;
	}
	
	public void setCategory(int category) {
		this.category = category;
	}
	
	public int getSortOrder() {
		return sortOrder;
	}
	
	public void setSortOrder(int order) {
		this.sortOrder = order;
	}
	
	@Override
	public int getPriceType() {
		return priceType;
	}
	
	@Override
	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}
	
	public int getDownloadStatus() {
		return downloadStatus;
	}
	
	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}
	
	public int getProgress() {
		return progress;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	@Override
	public String getSampleText() {
		return sampleText;
	}
	
	@Override
	public void setSampleText(String text) {
		this.sampleText = text;
	}
	
	@Override
	public String getRegionCode() {
		return regionCode;
	}
	
	@Override
	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}
	
	@Override
	public String getLicenseUrl() {
		return licenseUrl;
	}
	
	@Override
	public void setLicenseUrl(String licenseUrl) {
		this.licenseUrl = licenseUrl;
	}
	
	@Override
	public String getDownloadUrl() {
		return downloadUrl;
	}
	
	@Override
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
	@Override
	public String getChecksum() {
		return checksum;
	}
	
	@Override
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	
	/**
	 * Combines the same five fields that equals checks, with multiplier 31 and null fields
	 * counting as 0, so equal entities share a hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		result = prime * result + ((author == null) ? 0 : author.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		result = prime * result + fileSize;
		result = prime * result + ((fileUrl == null) ? 0 : fileUrl.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Using getClass rather than instanceof means a subclass instance never equals a
		// TypefaceEntity.
		if (getClass() != obj.getClass())
			return false;
		TypefaceEntity other = (TypefaceEntity) obj;
		// Each object field counts as equal when both sides are null or equals holds; summary,
		// weight, progress and the other fields are ignored.
		if (key == null) {
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		if (this.author == null) {
			if (other.author != null)
				return false;
		} else if (!author.equals(other.author))
			return false;
		if (version == null) {
			if (other.version != null)
				return false;
		} else if (!version.equals(other.version))
			return false;
		if (fileSize != other.fileSize)
			return false;
		if (fileUrl == null) {
			if (other.fileUrl != null)
				return false;
		} else if (!fileUrl.equals(other.fileUrl))
			return false;
		return true;
	}
	
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Must read in exactly the order writeToParcel writes: nine strings, five ints, downloadStatus
	 * and progress, sampleText, then the four strings from regionCode on. Changing one side alone
	 * shifts every later field.
	 */
	public void readFromParcel(Parcel in) {
		key = in.readString();
		fileUrl = in.readString();
		author = in.readString();
		version = in.readString();
		summary = in.readString();
		coverUrl = in.readString();
		previewUrl = in.readString();
		fileName = in.readString();
		sizeText = in.readString();
		fileSize = in.readInt();
		weight = in.readInt();
		category = in.readInt();
		sortOrder = in.readInt();
		priceType = in.readInt();
		
		downloadStatus = in.readInt();
		progress = in.readInt();
		sampleText = in.readString();
		
		regionCode = in.readString();
		licenseUrl = in.readString();
		downloadUrl = in.readString();
		checksum = in.readString();
	}
	
	/**
	 * Writes every field of this class except position, in the order readFromParcel expects.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
		dest.writeString(fileUrl);
		dest.writeString(author);
		dest.writeString(version);
		dest.writeString(summary);
		dest.writeString(coverUrl);
		dest.writeString(previewUrl);
		dest.writeString(fileName);
		dest.writeString(sizeText);
		dest.writeInt(fileSize);
		dest.writeInt(weight);
		dest.writeInt(category);
		dest.writeInt(sortOrder);
		dest.writeInt(priceType);
		
		dest.writeInt(downloadStatus);
		dest.writeInt(progress);
		dest.writeString(sampleText);
		
		dest.writeString(regionCode);
		dest.writeString(licenseUrl);
		dest.writeString(downloadUrl);
		dest.writeString(checksum);
	}
	
	/**
	 * Rebuilds entities through the Parcel constructor, which leaves position at -1.
	 */
	public static final Parcelable.Creator<TypefaceEntity> CREATOR = new Parcelable.Creator<TypefaceEntity>() {
		public TypefaceEntity createFromParcel(Parcel in) {
			return new TypefaceEntity(in);
		}
		
		public TypefaceEntity[] newArray(int size) {
			return new TypefaceEntity[size];
		}
	};
	
	@Override
	public int getPosition() {
		return position;
	}
	
	@Override
	public void setPosition(int position) {
		this.position = position;
	}
	
}
