/*
 * Declares an empty package-private interface with no members.
 */
package com.dalviza.melribex.api.creation;

interface IMelribex {

}
