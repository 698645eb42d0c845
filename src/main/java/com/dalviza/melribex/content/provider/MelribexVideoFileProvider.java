/*
 * Opens the final rendered video of the melribex named in the content URI as a
 * ParcelFileDescriptor in the requested mode.
 */
package com.dalviza.melribex.content.provider;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.dalviza.melribex.db.MelribexDao;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.util.IO;

import java.io.FileNotFoundException;

public class MelribexVideoFileProvider extends AbstractContentFileProvider implements ContentFileProvider {
	   public static ParcelFileDescriptor openVideoFile(Uri uri, final String mode) throws FileNotFoundException {
	        final MelribexDao dao = new MelribexDao();
	        ParcelFileDescriptor result = null;

	        final LocalMelribex melribex = dao.getById(MelribexContentProvider.getMelribexId(uri));
	        if (melribex != null) {
	            // A missing or empty render file yields null rather than an exception, while a
	            // missing row throws FileNotFoundException.
	            result = IO.existsAndNotEmpty(melribex.finalRenderFile) ? ParcelFileDescriptor.open(melribex.finalRenderFile, MelribexContentProvider.parseMode(mode)) : null;
	        } else {
	            throw new FileNotFoundException("Melribex not found");
	        }
	        return result;
	    }
}
