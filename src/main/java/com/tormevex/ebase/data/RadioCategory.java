package com.tormevex.ebase.data;

/**
 * A radio category of the radio mall index. RadioDataMan only parses these; no field is read yet.
 */
public class RadioCategory {
}
