package com.tormelin.changdulib.parser.ndb;

/**
 * Keys that name NDB books on the shelf and in histories. A key reads
 * "ndb://type/id/chapterIndex/location/sectOffset/name" (the chapter fields empty in a book
 * key). Types: 101-103 a local text book, comic or magazine whose name is the file path;
 * 201-203 the same kinds online, where id is the magazine id. Anything else that is not empty
 * is a plain file path (type 1); null or empty is type 0.
 */
public class NdbKeyParser {
	public static final String PREFIX = "ndb://";

	private int type;
	private long id;
	private int chapterIndex;
	private long location;
	private int sectOffset;
	private String name;
	private final String key;

	public NdbKeyParser(String key) {
		this.key = key;
		if (key == null || key.length() == 0) {
			type = 0;
		} else if (key.startsWith(PREFIX)) {
			parse(key.substring(PREFIX.length()));
		} else {
			type = 1;
			name = key;
		}
	}

	public NdbKeyParser(int type, long id, String name) {
		this(buildKey(type, id, name));
	}

	private void parse(String body) {
		String[] parts = body.split("/", 6);
		try {
			if (parts.length < 6) {
				throw new NumberFormatException(body);
			}
			type = Integer.parseInt(parts[0]);
			id = Long.parseLong(parts[1]);
			chapterIndex = parts[2].length() == 0 ? 0 : Integer.parseInt(parts[2]);
			location = parts[3].length() == 0 ? 0 : Long.parseLong(parts[3]);
			sectOffset = parts[4].length() == 0 ? 0 : Integer.parseInt(parts[4]);
			name = parts[5];
			if (!(type >= 101 && type <= 103) && !(type >= 201 && type <= 203)) {
				type = 0;
			}
		} catch (NumberFormatException e) {
			type = 0;
		}
	}

	/** The key of a whole book. */
	public static String buildKey(int type, long id, String name) {
		return PREFIX + type + "/" + id + "////" + (name == null ? "" : name);
	}

	public static String buildAbsolutePath(int type, long id, String name) {
		return buildKey(type, id, name);
	}

	public static String buildMagazineKey(int type, long id, String name) {
		return buildKey(type, id, name);
	}

	/** The key of a position: chapter, text location and offset inside it. */
	public static String buildChapterKey(int type, long id, int chapterIndex, long location, int sectOffset, String name) {
		return PREFIX + type + "/" + id + "/" + chapterIndex + "/" + location + "/" + sectOffset + "/"
				+ (name == null ? "" : name);
	}

	public static String buildFilePath(int type, long id, int chapterIndex, long location, int sectOffset, String name) {
		return buildChapterKey(type, id, chapterIndex, location, sectOffset, name);
	}

	/** The key type of a book kind (1 text, 2 comic, 3 magazine): 20x online, 10x local. */
	public static int resolveType(int kind, boolean online) {
		return (online ? 200 : 100) + kind;
	}

	public static int buildKey(int kind, boolean online) {
		return resolveType(kind, online);
	}

	public int getType() {
		return type;
	}

	public int getKeyType() {
		return type;
	}

	public int getBookType() {
		return type;
	}

	/** A key (not a plain path). */
	public boolean isValid() {
		return type > 100;
	}

	public boolean isOnline() {
		return type > 200;
	}

	/** The book kind: 1 text, 2 comic, 3 magazine; 0 for a plain path. */
	public int getPageType() {
		return type > 100 ? type % 100 : 0;
	}

	public int getNdbType() {
		return getPageType();
	}

	/** The file of a local key or plain path. */
	public String getPath() {
		return name;
	}

	public long getBookId() {
		return id;
	}

	public long getMagazineId() {
		return id;
	}

	public String getMagazineName() {
		return name;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public long getLocation() {
		return location;
	}

	public int getSectOffset() {
		return sectOffset;
	}

	@Override
	public String toString() {
		return key;
	}
}
