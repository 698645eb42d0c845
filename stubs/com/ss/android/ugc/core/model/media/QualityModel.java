/*
 * Stand-in for com.ss.android.ugc.core.model.media.QualityModel of the vendor app core (no source
 * or artifact here): the play urls of one bit rate. Only the type is used here.
 */
package com.ss.android.ugc.core.model.media;

public class QualityModel {
}
