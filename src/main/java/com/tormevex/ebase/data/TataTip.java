package com.tormevex.ebase.data;

/**
 * A discovery tip. TataDataMan only parses and caches these; no field is read yet.
 */
public class TataTip {
}
