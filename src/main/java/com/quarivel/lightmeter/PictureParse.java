package com.quarivel.lightmeter;

import android.support.media.ExifInterface;

import com.quarivel.lightmeter.model.AtomicByte;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Reads the exposure a JPEG was taken with from its EXIF: the f-number, the ISO and the exposure
 * time, kept as the text EXIF gives (e.g. "2.8", "100" and "0.008").
 */
public class PictureParse {

	private static final int SIGNATURE_SIZE = 5000;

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
		return loadPicture(ab.me);
	}

	/**
	 * @param data the JPEG bytes
	 * @return true when the picture's EXIF gives its f-number, ISO and exposure time
	 */
	public boolean loadPicture(byte[] data) {
		if(data == null || data.length == 0) {
			return false;
		}
		if(data.length < SIGNATURE_SIZE) {
			// ExifInterface first reads a 5000-byte block to tell the file type and fails on
			// anything shorter; the zeros after the JPEG's end are never parsed
			data = Arrays.copyOf(data, SIGNATURE_SIZE);
		}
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
			// A broken EXIF block can fail anywhere in the reader
			e.printStackTrace();
			return false;
		}
		if(f == null || iso == null || shutter == null) {
			return false;
		}
		// Values that are no positive numbers (an unset 0/0 rational reads as "NaN") are no
		// exposure to meter with
		try {
			if(!(Double.parseDouble(f) > 0) || !(Integer.parseInt(iso.trim()) > 0) || !(Double.parseDouble(shutter) > 0)) {
				return false;
			}
		}catch(NumberFormatException e) {
			return false;
		}
		mF = f;
		mISO = iso.trim();
		mShutter = shutter;
		return true;
	}
}
