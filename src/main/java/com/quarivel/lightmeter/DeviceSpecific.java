/*
 * Reads a light level from driver files under /sys. xperiaLightSensor walks a fixed list of paths
 * and returns the first reading that readLux can parse. A null result means no file gave a number,
 * so callers have to handle null.
 */
package com.quarivel.lightmeter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Light sensors that some devices do not list with the SensorManager, read straight from the
 * files their drivers put under /sys.
 */
public class DeviceSpecific {

	/**
	 * Files where the light sensor of Sony Ericsson Xperia phones (an AS3676 LED and light-sensor
	 * chip on the first i2c bus) gives its reading in lux, tried in order.
	 */
	private static final String[] XPERIA_LUX_FILES = {
		"/sys/devices/i2c-0/0-0040/leds/lcd-backlight/als/lux",
		"/sys/class/leds/lcd-backlight/als/lux",
		"/sys/devices/i2c-0/0-0040/als_lux",
	};

	/**
	 * @return the light in lux from the first of the Xperia sensor files that can be read, or null
	 * when there is none
	 */
	public Float xperiaLightSensor() {
		// The order sets priority: a later path is read only when every earlier one is missing or
		// can't be parsed.
		for(String path : XPERIA_LUX_FILES) {
			Float lux = readLux(new File(path));
			if(lux != null) {
				return lux;
			}
		}
		return null;
	}

	/**
	 * @return the number on the file's first line, or null when the file is missing, unreadable or
	 * holds no number
	 */
	private Float readLux(File file) {
		if(!file.canRead()) {
			return null;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line = reader.readLine();
			if(line == null) {
				return null;
			}
			// Trimming first matters because a leading space would make split return an empty
			// first token, and parsing that would give null.
			line = line.trim();
			if(line.length() == 0) {
				return null;
			}
			// The value may be followed by its unit, e.g. "120 lux"
			return Float.valueOf(line.split("\\s+")[0]);
		}catch(IOException e) {
			return null;
		}catch(NumberFormatException e) {
			return null;
		}finally {
			// This close runs on every path, including the early null returns inside the try.
			if(reader != null) {
				try {
					reader.close();
				}catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
