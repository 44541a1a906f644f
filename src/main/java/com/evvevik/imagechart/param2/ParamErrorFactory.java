/*
 * Hands out reusable exception objects from one lazily created factory: one
 * MissingParameterException per parameter name, kept in a map, and a single
 * IllegalArgumentException. Repeated requests return the very same instance, so every caller that
 * throws it throws one shared object.
 */
package com.evvevik.imagechart.param2;

import com.evvevik.imagechart.error.ChartException;
import com.evvevik.imagechart.error.MissingParameterException;

import java.util.HashMap;

/**
 * A factory that caches the exceptions it hands out, to prevent those unnecessary 
 * exception instantiation.
 * 
 */
public class ParamErrorFactory {

	private static ParamErrorFactory instance = null;
	private HashMap<String, MissingParameterException> errors = null;
	private ChartException chartError = null;
	private IllegalArgumentException invalidArgument = null;
	
	private ParamErrorFactory() { 
		errors = new HashMap<String, MissingParameterException>();
	}
	
	public static ParamErrorFactory getInstance() {
		if (instance == null) {
			instance = new ParamErrorFactory();
		}
		
		return instance;
	}
	
	/**
	 * The first request for "sid" builds and stores the exception; a second request for "sid"
	 * returns that stored object without creating another.
	 */
	public synchronized MissingParameterException getMissingParameter(String param) {
		MissingParameterException error = errors.get(param);
		
		if (error == null) {
			error = new MissingParameterException(param);
			errors.put(param, error);
		}
		
		return error;
	}
	
	public synchronized IllegalArgumentException getInvalidArgument() {
		if (this.invalidArgument == null) {
			this.invalidArgument = new IllegalArgumentException();
		}
		return this.invalidArgument;
	}
	
	
}
