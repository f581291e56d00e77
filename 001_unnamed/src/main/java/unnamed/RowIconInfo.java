/*
 * Holds the data for one list row and maps keyword text in the name and background strings to
 * drawable resource ids. The getters and setters for id and path are plain storage; setName and
 * setBackground do the keyword matching, case-insensitively and by substring.
 */
package unnamed;

import com.lanrino.androidscriptfree.R;

public final class RowIconInfo {
	public int backgroundRes;
	public int iconRes = 0;
	public String name;
	public String id;
	public String path;
	
	public final String getId() {
		return id;
	}
	public final void setName(String val) {
		name = val;
		String icon = name.toLowerCase();
		// Reset first so a name with no keyword leaves the row without an icon.
		iconRes = 0;
		// The first matching keyword wins, so the more specific ones come first: "MyAudioFolder"
		// gives audiofolder, not folder or track, and "Playlist" gives list.
		if (icon.indexOf("audiofolder") >= 0)
			iconRes = R.drawable.audiofolder;
		else if (icon.indexOf("photofolder") >= 0)
			iconRes = R.drawable.photofolder;
		else if (icon.indexOf("videofolder") >= 0)
			iconRes = R.drawable.videofolder;
		else if (icon.indexOf("folder") >= 0)
			iconRes = R.drawable.folder;
		else if (icon.indexOf("audio") >= 0)
			iconRes = R.drawable.track;
		else if (icon.indexOf("photo") >= 0)
			iconRes = R.drawable.picture;
		else if (icon.indexOf("picture") >= 0)
			iconRes = R.drawable.picture;	
		else if (icon.indexOf("video") >= 0)
			iconRes = R.drawable.video;	
		else if (icon.indexOf("playlist") >= 0)
			iconRes = R.drawable.list;
		else if (icon.indexOf("list") >= 0)
			iconRes = R.drawable.list;	
		else if (icon.indexOf("album") >= 0)
			iconRes = R.drawable.audiofolder;	
		else if (icon.indexOf("artist") >= 0)
			iconRes = R.drawable.audiofolder;
		else if (icon.indexOf("genre") >= 0)
			iconRes = R.drawable.audiofolder;
		else if (icon.indexOf("android") >= 0)
			iconRes = R.drawable.android;			
		else if (icon.indexOf("playblue") >= 0)
			iconRes = R.drawable.list_btn_play_blue;
		else if (icon.indexOf("playdark") >= 0)
			iconRes = R.drawable.list_btn_play_dark;
	}
	
	public final String getPath() {
		return path;
	}
	public final void setBackground(String val) {
		String bg = val.toLowerCase();
		// backgroundRes is not reset, so a string with none of these keywords keeps the previous
		// background.
		if (bg.indexOf("white") >= 0)
			backgroundRes = R.drawable.list_row_white;
		else if (bg.indexOf("alumbutton") >= 0)
			backgroundRes = R.drawable.list_btn_alum;
		else if (bg.indexOf("darkbutton") >= 0)
			backgroundRes = R.drawable.list_btn_dark;
		else if (bg.indexOf("greenbutton") >= 0)
			backgroundRes = R.drawable.list_btn_green;
		else if (bg.indexOf("orangebutton") >= 0)
			backgroundRes = R.drawable.list_btn_oran;
	}
	public final void setId(String val) {
		id = val;
	}
	public final void setPath(String val) {
		path = val;
	}
}
