/*
 * Builds search filter expressions whose toString produces an already percent-encoded query
 * fragment, a quoted comparison on type, name, creation time or media type. Each criterion class
 * has a private constructor and static factories that fix the operator. OPERATOR joins two
 * criteria by placing their strings around a spaced and or or, and its result is itself a
 * criterion, so combinations can be nested further.
 */
package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.utils.CharEscapers;

public interface SearchCriteria {
	class FILETYPE implements SearchCriteria {
		private AbstractFile.TYPE decorated;
		private FILETYPE(AbstractFile.TYPE decorated) {
			this.decorated = decorated;
		}
		public static SearchCriteria.FILETYPE equalTo(
				AbstractFile.TYPE type) {
			return new SearchCriteria.FILETYPE(type);
		}
		public String toString() {
			// For a type whose value is x the result reads type%3D%22x%22, which decodes to
			// type="x".
			return "type%3D%22"+decorated.getValue()+"%22";
		}
	}

	class NAME implements SearchCriteria {
		private final String operation;
		private final String text;
		private NAME(String operation, String text) {
			this.operation = operation;
			this.text = text;
		}
		public static SearchCriteria.NAME fileNameContains(String text) {
			return new SearchCriteria.NAME("contains", text);
		}
		public static SearchCriteria.NAME equals(String text) {
			return new SearchCriteria.NAME("%3D", text);
		}
		public String toString() {
			// Only the search text is escaped here, because the operator is already encoded:
			// contains yields name%20contains%20%22...%22 and equals yields
			// name%20%3D%20%22...%22.
			return "name%20"+ operation +"%20%22"+
			CharEscapers.escapeUriQuery(text)+"%22";
		}
	}

	class CTIME implements SearchCriteria {
		private final String operation;
		private final long ctime;
		private CTIME(String operation, long ctime) {
			this.operation = operation;
			this.ctime = ctime;
		}
		public static SearchCriteria.CTIME greaterOrEqualTo(
				long ctime) {
			return new SearchCriteria.CTIME("%3E%3D", ctime);
		}
		public static SearchCriteria.CTIME lessOrEqualTo(
				long ctime) {
			return new SearchCriteria.CTIME("%3C%3D", ctime);
		}
		public static SearchCriteria.CTIME equalTo(long ctime) {
			return new SearchCriteria.CTIME("%3D", ctime);
		}
		public String toString() {
			// Unlike NAME, no spaces surround the operator: greaterOrEqualTo(5) yields
			// ctime%3E%3D%225%22, which decodes to ctime>="5".
			return "ctime" + operation + "%22"+ctime+"%22";
		}
	}

	enum MEDIATYPE implements SearchCriteria {
		AUDIO("audio"),
		VIDEO("video"),
		IMAGE("image");

		private final String uriRepresentation;
		private MEDIATYPE(String uriRepresentation) {
			this.uriRepresentation = uriRepresentation;
		}

		public String toString() {
			return "mediatype%3D%22"+uriRepresentation+"%22";
		}
	}

	/**
	 * Combines two criteria with a boolean operator, e.g.<pre>
	 *   OPERATOR.AND.create(NAME.fileNameContains("video"),
	 *   	CTIME.greaterOrEqualTo(time));</pre>
	 */
	enum OPERATOR implements SearchCriteria {
		AND("and"), OR("or");

		private String operator;
		private OPERATOR(String operator) {
			this.operator = operator;
		}
		public SearchCriteria create(final SearchCriteria searchCriteria1,
				final SearchCriteria searchCriteria2) {
			return new SearchCriteria() {
				public String toString() {
					// String.valueOf turns a null criterion into the text null instead of
					// throwing; no parentheses are added around nested combinations.
					return String.valueOf(searchCriteria1) + "%20" + operator + 
					"%20" + String.valueOf(searchCriteria2);
				}
			};
		}
	}
}
