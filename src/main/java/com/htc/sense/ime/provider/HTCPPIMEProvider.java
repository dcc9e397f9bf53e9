/*
 * Runs a handwriting recognizer behind query requests, taking each request's parameters from the
 * projection strings: the URI path chooses whether to set the panel size, set the recognition
 * type, switch to continuous mode, release the recognizer, or turn a list of "x,y" points into a
 * cursor of candidates. checkRecognizeInitState creates the recognizer lazily on first use. The
 * recognizer, its init flag and the continuous-mode flag persist between calls. After finish, the
 * next request builds and initializes a new recognizer. Insert and delete always throw; update
 * changes nothing.
 */
package com.htc.sense.ime.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;

import com.htc.sense.ime.PPIME.PPRecognize;

import java.util.ArrayList;

public class HTCPPIMEProvider extends ContentProvider {
	private static final String AUTHORITY = "htc_ppime";

	private static final int SET_HWR_SIZE = 4;
	private static final int GET_HWR_SUGGEST = 5;
	private static final int SET_CONTINUE_INPUT_MODE = 6;
	private static final int SET_INPUT_TYPE = 7;
	private static final int FINISH_HWR = 99;

	private PPRecognize mRecognize = null;
	/**
	 * True only after init succeeded; reset to false whenever the recognizer is created anew or
	 * finished.
	 */
	boolean m_bRecognizerHasBeenInitialized = false;
	/**
	 * Set by the continue-input-mode path and cleared by the input-type path; decides between one
	 * row per candidate and one joined row.
	 */
	boolean m_bRecongizerContinuousInputMode = false;

	/**
	 * Every row gets 0 in "_id".
	 */
	private final static String[] SUGGESTION_COLUMNS = { "COLUMN_SUGGESTION",
			"_id" };

	private static final UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		sUriMatcher
				.addURI(AUTHORITY, "set_touch_zone_size", SET_HWR_SIZE);
		sUriMatcher
				.addURI(AUTHORITY, "get_suggestion_by_trace", GET_HWR_SUGGEST);
		sUriMatcher.addURI(AUTHORITY, "set_continue_input_mode",
				SET_CONTINUE_INPUT_MODE);
		sUriMatcher.addURI(AUTHORITY, "set_input_type", SET_INPUT_TYPE);
		sUriMatcher.addURI(AUTHORITY, "finish", FINISH_HWR);
	}

	/*
	 * get handwriting candidates
	 * 
	 * @return Cursor, or null when the recognizer could not be initialized
	 */
	private MatrixCursor recognizeCandidate(ArrayList<PointF> a_lstPoints) {
		checkRecognizeInitState();
		MatrixCursor c = null;
		// If init failed, the cursor stays null and the caller receives null.
		if (m_bRecognizerHasBeenInitialized) {
			c = new MatrixCursor(SUGGESTION_COLUMNS);

			mRecognize.recognizeCandidate(a_lstPoints, false);

			StringBuffer strBuff = new StringBuffer("");
			// Reads at most 10 candidates and stops early at the first missing one (code 0).
			for (int i = 0; i < 10; ++i) {
				int nCandidateUnicode = getCandidateUnicode(i);
				if (nCandidateUnicode == 0x0) {
					break;
				}
				// The cast keeps one UTF-16 unit per candidate.
				if (!m_bRecongizerContinuousInputMode)
					c.addRow(new Object[] { ((char) (nCandidateUnicode)), 0 });
				else
					strBuff.append((char) nCandidateUnicode);
			}
			// continuous input mode returns all candidates as one row
			if (m_bRecongizerContinuousInputMode)
				c.addRow(new Object[] { strBuff.toString(), 0 });

		}
		return c;
	}

	/**
	 * The first character of the recognizer's candidate a_nIndex, or 0 past the last one: the
	 * candidates stand one after another in its multiple result, parted by 0xFFFE.
	 */
	private int getCandidateUnicode(int a_nIndex) {
		// Counts 0xFFFE separators to find a candidate's start: for codes [a, 0xFFFE, b, 0xFFFE],
		// index 0 gives a, index 1 gives b, and index 2 runs off the end and gives 0.
		for (int i = 0, n = 0; i < mRecognize.getMultipleResultSize(); ++i) {
			if (n == a_nIndex)
				return mRecognize.getMultipleResultcode(i);
			if (mRecognize.getMultipleResultcode(i) == 0xFFFE)
				++n;
		}
		return 0;
	}

	private boolean checkRecognizeInitState() {
		if (mRecognize == null) {
			mRecognize = new PPRecognize(getContext());
			m_bRecognizerHasBeenInitialized = false;
		}

		// A failed init is retried on every later call until it succeeds.
		if (!m_bRecognizerHasBeenInitialized) {
			// set default recognization type as english
			m_bRecognizerHasBeenInitialized = mRecognize.init(3, true);
		}
		return m_bRecognizerHasBeenInitialized;

	}

	private void setPanelResolution(Point a_ptResolution) {
		checkRecognizeInitState();
		if (m_bRecognizerHasBeenInitialized) {
			mRecognize.setResolution(a_ptResolution.x, a_ptResolution.y);
		}
	}

	private void updateRecognizeType(int a_nType) {
		checkRecognizeInitState();
		mRecognize.setRecognizeType(a_nType);
	}

	private void finish() {
		if (mRecognize != null) {
			mRecognize.finish();
			mRecognize = null;
			m_bRecognizerHasBeenInitialized = false;
		}
	}

	private PointF convertToPt(String a_strPt) {
		PointF ptf = null;
		if (a_strPt == null)
			return ptf;
		// The limit 2 keeps anything after the first comma together: "1.5,2" gives (1.5, 2). Text
		// without a comma gives null, and non-numeric text makes parseFloat throw
		// NumberFormatException.
		String[] str_xy = a_strPt.split(",", 2);
		if (str_xy.length == 2) {
			float x = Float.parseFloat(str_xy[0]);
			float y = Float.parseFloat(str_xy[1]);
			ptf = new PointF(x, y);
		}
		return ptf;
	}

	public boolean onCreate() {
		return false;
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new SQLException("Not support delete. Failed to insert row into "
				+ uri);
	}

	public String getType(Uri uri) {
		return null;
	}

	public Uri insert(Uri uri, ContentValues values) {
		throw new SQLException("Not support insert. Failed to insert row into "
				+ uri);
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		switch (sUriMatcher.match(uri)) {
		case SET_HWR_SIZE:
			// The single projection string is "width,height"; the floats are truncated, so
			// "720.9,1280" sets 720 x 1280.
			if (projection == null || projection.length != 1)
				throw new IllegalArgumentException(
						"HandWrite Engine invalid parameter:" + uri);

			PointF ptSize = convertToPt(projection[0]);

			setPanelResolution(new Point((int) ptSize.x, (int) ptSize.y));
			break;
		case GET_HWR_SUGGEST:
			// Each projection string is one trace point, in order; a null projection skips
			// recognition, and the query returns null.
			if (projection != null) {
				ArrayList<PointF> lstPoins = new ArrayList<PointF>();
				for (int i = 0; i < projection.length; ++i) {
					lstPoins.add(convertToPt(projection[i]));
				}
				return recognizeCandidate(lstPoins);
			}
			break;
		case SET_CONTINUE_INPUT_MODE:
			if (projection == null || projection.length != 1)
				throw new IllegalArgumentException(
						"HandWrite Engine invalid parameter:" + uri);

			int nType;
			// Only "EN" and "NUM" are accepted here; any other text throws.
			if (projection[0].equals("EN"))
				nType = 3;
			else if (projection[0].equals("NUM"))
				nType = 4;
			else
				throw new IllegalArgumentException("Unknown CONTINUE INPUT Type "
						+ uri);
			updateRecognizeType(nType);
			m_bRecongizerContinuousInputMode = true;
			break;

		// set recognize type
			case SET_INPUT_TYPE:
					if (projection == null)
						throw new IllegalArgumentException("HandWrite Engine invalid parameter:" + uri);
							
					// Requested types are OR-ed together: {"NUM","EN"} gives 4 | 3 = 7, and "SYM"
					// adds 0x78. "CH" replaces everything with its own value and stops the loop.
					// If nothing matched, the value falls back to 3.
					int nCandidateType = 0;
					m_bRecongizerContinuousInputMode = false;
					for (int i=0; i< projection.length; ++i) {
						if( projection[i].equals("CH")){
							// Chinese overrides every other requested type
							m_bRecongizerContinuousInputMode = false;
							nCandidateType = 3844;
							break;
						}else if(projection[i].equals("NUM")){
							nCandidateType |= 4;
						}else	if(projection[i].equals("EN")){
							nCandidateType |= 3;
						}else	if(projection[i].equals("SYM")){
							nCandidateType |= 0x78;
						}
					}

					if ( nCandidateType == 0 )
						nCandidateType = 3;
					updateRecognizeType( nCandidateType );
				break;
		case FINISH_HWR:
			finish();
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Every path except a successful suggestion request returns a null cursor.
		return null;
	}

	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Changes nothing and reports 0 rows.
		return 0;
	}

}
