/*
 * Holds one application's shared settings and session state as mostly mutable instance fields,
 * plus a few static constants. The constructor derives a content folder under external storage
 * from the package name and builds every local page URL from it, so those URLs stay fixed once
 * construction ends. Other code reads and writes the session fields directly; the event logger,
 * for example, sends PLATEFORM and TOKENID with each bulk request and fills log entries only while
 * userInfo and selectedClass are both set.
 */
package com.dranonix.ilit.utility;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Environment;

import com.dranonix.ilit.core.GradeInfoDetails;
import com.dranonix.ilit.core.ILITClassInfo;
import com.dranonix.ilit.core.ILITPerson;
import com.dranonix.ilit.instructor.view20.ILITInstructorApplication;

import java.util.HashMap;

public class ILITConstants {

	/**
	 * Taken from the PROD entry of URLType when the object is built, and final afterwards.
	 */
	public final String BASE_URL = URLType.PROD.getUrl();
	public static final String PRODUCT_TYPE = "ilit";
	public static final String PENDING_FRAG = "pendingClassFragment";

	public String APP = "App";
	public String Grade_key = "GRADENVERSION";

	public String PLATEFORM = "andrd";
	public String TOKENID = "";
	public String CONTENT_BASE_URL = "";
	public String CLOUD_URL = "";
	public String location = "";
	public String districtID;
	public String districtSuffix;
	public String SessionID ="";

	public static final boolean isLibraryCacheEnabled = false;
	/**
	 * 01 is an octal literal and equals 1.
	 */
	public static final long libraryCacheDuration = 01;

	public String plannerURL;
	public String lessonsURL;
	public String assignmentURL;
	public String assignment20URL;
	public String libraryURL;
	public String messageURL;
	public String performanceURL;
	public String performance20URL;
	public String connectURL;
	public String snapshotURL;
	public String organizerURL;
	public String settingsURL;
	public final int DEFAUTL_SKETCH_STROKE_WIDTH = 3;
	public final int DEFAULT_START_INDEX = 0;
	public final int DEFAULT_LAST_INDEX = 10;

	public final int GRID_VIEW_CELL_WIDTH = 118;
	public final int GRID_VIEW_CELL_HEIGHT = 148;

	public final String DEFAULT_SELECTED_COLOR = "Red";

	public final String IMAGE_CACHE_DIR = "gcimages";
	public final String EXTRA_IMAGE = "gcextra_image";

	public String PRODUCT_CODE = "";

	public String productAssignmentFolderPath = "";
	public String productLibraryFolderPath = "";
	public String ContentLibDirMedia = "";
	/**
	 * Screen metrics and scaling factors start at these defaults and keep them until code assigns
	 * real values.
	 */
	public int SCREEN_LAYOUT_SIZE = 2;
	public int SCREEN_WIDTH = 320;
	public int SCREEN_HEIGHT = 480;
	public int IN_SAMPLE_SIZE = 1;
	public float WIDTH_RATIO = 1.0f, HEIGHT_RATIO = 1.0f;

	public Bitmap bitmap;

	public Typeface ROBOTO_TYPE_FACE;

	public ILITPerson userInfo = null;
	public ILITClassInfo selectedClass = null;
	public GradeInfoDetails gradeinfo = null;
	/**
	 * Starts null, so code using the map must assign one first.
	 */
	public HashMap<String, String> idMap = null;
	public String mergedRosterResponse = "";
	public String responseRoaster = "";

	public ILITConstants(ILITInstructorApplication myApp) {
		// The root is external storage, so for a package named p the folder becomes <external
		// root>/Android/data/p/iLit_Instructor.
		String locs = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		locs = locs + "/Android/data/" + myApp.getPackageName()
				+ "/iLit_Instructor";
		location = locs;

		plannerURL = "file:///" + location + "/App/planner.html";
		lessonsURL = "file:///" + location + "/App/lesson.html";
		assignmentURL = "file:///" + location + "/App/assignment_instructor.html";
		assignment20URL = "file:///" + location + "/App/assignment_instructor_20.html";
		libraryURL = "file:///" + location + "/App/library.html";
		messageURL = "file:///" + location + "/App/instructor_message.html";
		performanceURL = "file:///" + location + "/App/performance.html";
		performance20URL = "file:///" + location + "/App/performance_20.html";
		// Ends with "?screentype=" and no value, so a screen type must be appended for the
		// parameter to carry one.
		connectURL = "file:///" + location + "/App/connect.html?screentype=";
		snapshotURL = "file:///" + location + "/App/snapshot.html";
		organizerURL = "file:///" + location + "/App/organizer.html";
		settingsURL = "file:///" + location + "/App/settings.html";
	}

}
