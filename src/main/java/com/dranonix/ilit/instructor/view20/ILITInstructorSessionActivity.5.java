package com.dranonix.ilit.instructor.view20;

import android.view.View;

import com.dranonix.ilit.core.ILITBroadcastItem;
import com.dranonix.ilit.core.ILITColorObject;
import com.dranonix.ilit.core.ILITSessionItem;
import com.dranonix.ilit.instructor.canvas.ILITInstructorSketchToolBarView;
import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.network.callservice.CallWebAPI;
import com.dranonix.ilit.network.callservice.DoWork;
import com.dranonix.ilit.subview.CustomClassListAdapter;
import com.dranonix.ilit.subview.ILITCustomDialogError;
import com.dranonix.ilit.subview.ILITPopupView;
import com.dranonix.ilit.subview.PendingClassFormFragment;
import com.dranonix.ilit.subview.PendingClassListAdapter;
import com.dranonix.ilit.utility.CommonResponseCode;
import com.dranonix.ilit.utility.DownloadQueueManager;
import com.dranonix.ilit.utility.ILITMessagePackets;
import com.dranonix.ilit.utility.ILITUtility;
import com.dranonix.ilitinstructor.view.sketch.ILITCanvasView;
import com.dranonix.ilitinstructor.view.sketch.ILITSketchColorPoupuView;
import com.dranonix.ilitinstructor.view.sketch.ILITSketchObject;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instructor session screen that relays sketch toolbar and canvas events and posts scribble
 * changes for projected or broadcast images.
 */
public class ILITInstructorSessionActivity extends StateSafeClass implements PendingClassFormFragment.ILITPendingClassListener, PendingClassListAdapter.OnOpenListener, CustomClassListAdapter.OnHideListener, CommonResponseCode, ILITCustomDialogError.ILITCustomDialogErrorListener,
		ILITCanvasView.ILITCanvasListener, ILITInstructorSketchToolBarView.ILITInstructorSketchToolbarListener, View.OnClickListener, ILITWebview.ILITWebviewListener, ILITPDFView.ILITPDFViewListener, ILITSketchColorPoupuView.ILITSketchColorbarListener, DownloadQueueManager.DownloadQueueListener
{
	private ILITPopupView colorToolPopupWindow;
	private ILITBroadcastItem currentBroadcastItem;
	private ILITSessionItem currentProjectedItem;
	private String imageURL;
	private ILITCanvasView sketchView;
	private ILITInstructorSketchToolBarView sketchToolbarView = null;
	private ILITSketchColorPoupuView sketchColorbarView = null;

	/**
	 * Sends scribble records for the broadcast item only while it is broadcasting. Success is only
	 * logged, and failures are ignored.
	 */
	private void postBroadcastScribbleData(JSONArray scribbleRecords, String resetAll)
	{
		if (currentBroadcastItem != null && currentBroadcastItem.isBroadcasting())
		{
			CallWebAPI objWebAPI = new CallWebAPI(myApp);
			DoWork objdoWork = new DoWork()
			{
				@Override
				public void PostdoWork(Object paramObject)
				{
					ILITUtility.log(TAG, "SetScribbleData => " + paramObject.toString());
				}

				@Override
				public void PostFailureWork(Object paramObject)
				{
				}
			};
			objWebAPI.SetScribbleData(ILITInstructorSessionActivity.this, objdoWork, ILITMessagePackets.getScribbleMessagePacket(myApp, currentBroadcastItem.getMediaID(), scribbleRecords, resetAll));
		}
	}

	/**
	 * Sends scribble records for the projected item only while it is projecting. Success is only
	 * logged, and failures are ignored.
	 */
	private void postProjectionScribbleData(JSONArray scribbleRecords, String resetAll)
	{
		if (currentProjectedItem != null && currentProjectedItem.isProjecting())
		{
			CallWebAPI objWebAPI = new CallWebAPI(myApp);
			DoWork objdoWork = new DoWork()
			{
				@Override
				public void PostdoWork(Object paramObject)
				{
					ILITUtility.log(TAG, "SetScribbleData => " + paramObject.toString());
				}

				@Override
				public void PostFailureWork(Object paramObject)
				{
				}
			};
			objWebAPI.SetScribbleData(ILITInstructorSessionActivity.this, objdoWork, ILITMessagePackets.getScribbleMessagePacket(myApp, currentProjectedItem.getMediaID(), scribbleRecords, resetAll));
		}
	}

	private JSONArray getScribbleRecords(ILITSketchObject sketchObjectInfo, String editedsketchCommand, int state, String sketchChangeType)
	{
		// Returns an array with at most one record. The record is appended last, so a
		// JSONException leaves the array empty.
		JSONArray ScribbleDataRecords = new JSONArray();
		JSONObject ScribbleDataObj = new JSONObject();
		try
		{
			ScribbleDataObj.put("ScribbleID", sketchObjectInfo.getSketchID());
			ScribbleDataObj.put("ScribbleData", editedsketchCommand);
			ScribbleDataObj.put("ScribbleDisplayStatus", state);
			ScribbleDataObj.put("ScribbleChangeType", sketchChangeType);
			ScribbleDataRecords.put(ScribbleDataObj);
		} catch (JSONException objex)
		{
			objex.printStackTrace();
		}
		return ScribbleDataRecords;
	}

	public void sendSketchCompleteMessage(JSONArray scribbleRecords, String resetAll)
	{
		sendSketchMessage(scribbleRecords, resetAll);
	}

	/**
	 * Returns the literal "true" or "false" text used in message fields.
	 */
	public static String convertBooleanToString(boolean value)
	{
		String result = "false";
		if (value)
		{
			result = "true";
		}
		return result;
	}


	@Override
	public void OnColorChanged(String colorName, int colorCode)
	{
		if (colorName != null)
		{
			if (sketchColorbarView != null)
				sketchColorbarView.setSelectedColor(colorName);
			if (sketchToolbarView != null)
				sketchToolbarView.setColorButtonBGColor(colorCode);
		}
	}

	@Override
	public void OnBrushSizeChanged(int brushSize)
	{
		if (sketchColorbarView != null)
			sketchColorbarView.setStrokeWidth(brushSize);
	}

	@Override
	public void OnCanvasSwipeLeft()
	{

	}

	@Override
	public void OnCanvasSwipeRight()
	{

	}

	@Override
	public void OnZoomUP(float contentScaleX, float contentWidth, float contentHeight)
	{

	}

	@Override
	public void OnSketchToolbarSizeChanged(int seekValue)
	{
		// Stroke width changes apply only while sketching is enabled.
		if (sketchView != null && sketchView.isSektchEnabled())
		{
			sketchView.setCurrentStrokeWidth(seekValue);
		}
	}

	@Override
	public void OnSketchToolbarUndoButtonClicked()
	{
		if (sketchView != null)
		{
			String currentSketchMessage = "";
			boolean isUndone = sketchView.undoSketch();

			// A failed undo leaves nothing drawn to act on, so the scribble tool is switched off.
			if (!isUndone)
				SetScribbleToolButtonState(false);

			SetRedoButtonState(sketchView.getStateRedo());
			SetUndoButtonState(sketchView.getStateUndo());
			// The delete button follows the undo state, so it is enabled exactly when there is a
			// sketch to undo.
			SetDeleteButtonState(sketchView.getStateUndo());
			if (canPostScribbleData())
			{
				// The undone sketch is the last one on the redo stack; mark it hidden (status 2)
				List<ILITSketchObject> undoSketchObes = sketchView.getRedoSkechObjes();
				ILITSketchObject undoSketchObject = undoSketchObes.get(undoSketchObes.size() - 1);
				// The sketch data is sent as an empty string with change type "S". Only the ID and
				// display status change.
				JSONArray scribbleRecords = getScribbleRecords(undoSketchObject, currentSketchMessage, 2, "S");
				sendSketchCompleteMessage(scribbleRecords, "N");

			}
		}
	}

	private boolean canPostScribbleData()
	{
		boolean canPostScribble = false;
		// Scribbles are posted only when the shown image is the projected or broadcast item. The
		// item's media URL is compared, ignoring case, with the last path segment of imageURL, so
		// "folder/pic.png" matches "pic.png". Without a slash the whole string is used. imageURL
		// must be non-null here. Projection is checked before broadcast.
		if (currentProjectedItem != null && currentProjectedItem.getMediaType().equalsIgnoreCase("image") && currentProjectedItem.getMediaURL().equalsIgnoreCase(imageURL.substring(imageURL.lastIndexOf("/") + 1)) && currentProjectedItem.isProjecting())
		{
			canPostScribble = true;
		} else if (currentBroadcastItem != null && currentBroadcastItem.getMediaType().equalsIgnoreCase("image") && currentBroadcastItem.getMediaURL().equalsIgnoreCase(imageURL.substring(imageURL.lastIndexOf("/") + 1)) && currentBroadcastItem.isBroadcasting())
		{
			canPostScribble = true;
		}
		ILITUtility.log(TAG, "canPostScribble:" + canPostScribble);
		return canPostScribble;
	}

	private void SetScribbleToolButtonState(boolean state)
	{
		if (sketchToolbarView != null)
			sketchToolbarView.SetScribbleButtonState(state);
	}

	private void SetUndoButtonState(boolean state)
	{
		if (sketchToolbarView != null)
			sketchToolbarView.SetUndoButtonEnable(state);
	}

	private void SetDeleteButtonState(boolean state)
	{
		if (sketchToolbarView != null)
			sketchToolbarView.SetDeleteButtonEnable(state);
	}

	private void SetRedoButtonState(boolean state)
	{
		if (sketchToolbarView != null)
			sketchToolbarView.SetRedoButtonEnable(state);
	}

	@Override
	public void OnSketchToolbarRedoButtonClicked()
	{
		if (sketchView != null)
		{
			String currentSketchMessage = "";
			boolean isRedone = sketchView.redoSketch();
			if (isRedone)
				SetScribbleToolButtonState(true);
			SetRedoButtonState(sketchView.getStateRedo());
			SetUndoButtonState(sketchView.getStateUndo());
			SetDeleteButtonState(sketchView.getStateUndo());
			if (canPostScribbleData())
			{
				List<ILITSketchObject> redoSketchObs = sketchView.getSketchObjes();
				if (redoSketchObs != null && sketchView.getSketchCount() > 0)
				{
					// After a redo, the restored sketch is the last entry of the sketch list, at
					// index count - 1. It is sent with status 1 (shown). The count check stops a
					// lookup on an empty list.
					final ILITSketchObject redoSketchObject = redoSketchObs.get(sketchView.getSketchCount() - 1);
					JSONArray scribbleRecords = getScribbleRecords(redoSketchObject, currentSketchMessage, 1, "S");
					sendSketchCompleteMessage(scribbleRecords, "N");

				}
			}
		}
	}

	/**
	 * Closing hides the toolbar and color bar and stops drawing. The views are kept for reuse.
	 */
	@Override
	public void OnSketchToolbarCloseButtonClicked()
	{

		if (sketchColorbarView != null)
			sketchColorbarView.setVisibility(View.INVISIBLE);
		if (sketchToolbarView != null)
			sketchToolbarView.setVisibility(View.INVISIBLE);
		if (sketchView != null)
			sketchView.setSektchEnabled(false);
	}

	public void OnSketchToolbarScribbleButtonClicked()
	{

		if (sketchView != null)
			sketchView.setSektchEnabled(true);
	}

	@Override
	public void OnSketchToolbarDeleteButtonClicked(View anchorView)
	{
		showAlert(getString(R.string.alert_msg_clear_scribble), 1);
	}


	public void OnSketchToolbarRecentDeleteButtonClicked(View anchorView)
	{
		try
		{
			if (sketchColorbarView != null)
				sketchColorbarView.setVisibility(View.INVISIBLE);
		} catch (Exception e)
		{
			showAlert(e.getMessage(), 3);
		}
	}

	@Override
	public void OnSketchToolbarColorButtonClicked(View anchorView)
	{
		int xPos = 0, yPos = 0;
		int x = 0, y = 0;

		// The color bar is created on first use, before its size is read below.
		if (sketchColorbarView == null)
			createSketchColorbarView();

		if (sketchToolbarView != null)
			sketchToolbarView.bringToFront();

		SetSketchToolColor();
		if (anchorView != null)
		{
			int[] location = new int[2];
			anchorView.getLocationInWindow(location);
			xPos = location[0];
			yPos = location[1];
			// Show the color popup to the left of the anchor button
			x = xPos - (sketchColorbarView.getColorToolWidth() + 50);
			y = yPos;

			ILITUtility.log(TAG, "OnSketchToolbarColorButtonClicked " + x + "  " + y + "  " + sketchColorbarView.getColorToolHeight() / 2);
			colorToolPopupWindow.showPopup(anchorView, x, y);
		}
	}


	@Override
	public void onColorbarSelectedColor(String colorCommand)
	{
		ILITColorObject object = ILITUtility.getColorObject(colorCommand);
		if (object != null && sketchView != null)
		{
			sketchView.setCurrentColor(object);
			if (sketchToolbarView != null)
				sketchToolbarView.setColorButtonBGColor(object.getColor());
		}
	}

	@Override
	public void OnColorPopupSizeChanged()
	{
		// A popup size change resets the selected color to "Red" whenever that color object
		// exists.
		ILITColorObject object = ILITUtility.getColorObject("Red");
		if (object != null && sketchColorbarView != null)
			sketchColorbarView.setSelectedColor(object.getColorName());

	}
}
