package com.dalviza.melribex.render;

import java.io.IOException;

/**
 * Runs prepare() with preparing set, so a release() during the prepare is deferred. An IOException
 * is reported as error code 420.
 */
public class MelribexPreviewer$6
        implements Runnable
{
        final MelribexPreviewer previewer;

        @Override
        public void run()
        {
                // Set before prepare() starts, so release() sees the prepare in flight.
                previewer.preparing.set(true);
                try
                {
                        previewer.prepare();
                }
                catch (IOException ioexception)
                {
                        previewer.renderCallbacks.onError("Error preparing renderer", 420, ioexception);
                        previewer.preparing.set(false);
                }
                previewer.preparing.set(false);
        }

        public MelribexPreviewer$6(MelribexPreviewer previewer)
        {
                this.previewer = previewer;
        }
}
