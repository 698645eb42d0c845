package com.dalviza.melribex.render;

import java.io.IOException;

/**
 * Runs prepare() with preparing set, so a release() during the prepare is deferred. An IOException
 * is reported as error code 420.
 */
public class MelribexPreviewer$6
        implements Runnable
{
        final MelribexPreviewer singleton;

        @Override
        public void run()
        {
                // Set before prepare() starts, so release() sees the prepare in flight.
                singleton.preparing.set(true);
                try
                {
                        singleton.prepare();
                }
                catch (IOException ioexception)
                {
                        singleton.renderCallbacks.onError("Error preparing renderer", 420, ioexception);
                        singleton.preparing.set(false);
                }
                singleton.preparing.set(false);
        }

        public MelribexPreviewer$6(MelribexPreviewer flipagrampreviewer)
        {
                singleton = flipagrampreviewer;
        }
}
