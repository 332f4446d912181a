package galmevel.model;

public final class ImageListInfo {
	
	public final static int RAW_DATA_LEN_NUM_OF_BYTES = 8;
	public int version;
	public long[] dataBlocks;
	public int length;
	public long[] images;
	public int imageCount;
	public int imageLen;

	/**
	 * version and length start at -1 and dataBlocks at null until filled.
	 */
	public ImageListInfo() {

		this.version = -1;
		this.dataBlocks = null;
		this.length = -1;
	}
}
