package galmevel.model;

public final class ImageListInfo {
	
	public final static int RAW_DATA_LEN_NUM_OF_BYTES = 8;
	public int version;
	public long[] images;
	public int length;
	public int imageCount;
	public int imageLen;

	/**
	 * version and length start at -1 and images at null until filled.
	 */
	public ImageListInfo() {

		this.version = -1;
		this.images = null;
		this.length = -1;
	}
}
