/*
 * Pulls three exposure tags out of in-memory JPEG bytes with ExifInterface and keeps them as
 * strings in public fields. Callers read those fields after a true return. A false return leaves
 * the fields untouched, whether it came from a read error, a failure inside the parser or a
 * missing tag.
 */
package com.quarivel.lightmeter;

import android.support.media.ExifInterface;

import com.quarivel.lightmeter.model.AtomicByte;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the exposure a JPEG was taken with from its EXIF: the f-number, the ISO and the exposure
 * time, kept as the text EXIF gives (e.g. "2.8", "100" and "0.008").
 */
public class PictureParse {

	/**
	 * Set only by a successful load, so they keep the last picture that had all three values.
	 */
	public String mF;
	public String mISO;
	public String mShutter;

	/**
	 * @param ab holder of the JPEG bytes
	 * @return true when the picture's EXIF gives its f-number, ISO and exposure time
	 */
	public boolean loadPicture(AtomicByte ab) {
		// Reads the holder's bytes field at call time and parses it like any other byte array.
		return loadPicture(ab.bytes);
	}

	/**
	 * @param data the JPEG bytes
	 * @return true when the picture's EXIF gives its f-number, ISO and exposure time
	 */
	public boolean loadPicture(byte[] data) {
		String f, iso, shutter;
		try {
			ExifInterface exif = new ExifInterface(new ByteArrayInputStream(data));
			f = exif.getAttribute(ExifInterface.TAG_F_NUMBER);
			iso = exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
			shutter = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
		}catch(IOException e) {
			e.printStackTrace();
			return false;
		}catch(RuntimeException e) {
			// No bytes, or a broken EXIF block, can fail anywhere in the reader
			e.printStackTrace();
			return false;
		}
		// All three tags must be present; a picture that lacks any one of them stores none of its
		// values.
		if(f == null || iso == null || shutter == null) {
			return false;
		}
		mF = f;
		// Only the ISO is trimmed; the other two are stored exactly as the reader returns them.
		mISO = iso.trim();
		mShutter = shutter;
		return true;
	}
}
