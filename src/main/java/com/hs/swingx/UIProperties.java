package com.hs.swingx;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

/**
 * Puts the look settings of a properties file into UIManager. Each key is a UIManager key; a
 * value starting with '#' is a colour (#RRGGBB), any other value a font in Font.decode form
 * (e.g. Arial-BOLD-11). Only components built after the load pick the settings up.
 */
public class UIProperties
{
    private static final UIProperties INSTANCE = new UIProperties();

    private UIProperties()
    {
    }

    public static UIProperties getInstance()
    {
        return INSTANCE;
    }

    public void loadUIParameters(URL url) throws IOException
    {
        Properties properties = new Properties();
        InputStream in = url.openStream();
        try
        {
            properties.load(in);
        }
        finally
        {
            // The stream is closed even when loading fails.
            in.close();
        }

        // stringPropertyNames has no set order, so if one value fails to decode, which keys were
        // already put is unpredictable.
        for (String key : properties.stringPropertyNames())
        {
            // Spaces around a value are ignored.
            String value = properties.getProperty(key).trim();
            if (value.startsWith("#"))
            {
                // Color.decode throws NumberFormatException on a bad value, which ends the loop.
                // As a UIResource, the value is treated like a look-and-feel default.
                UIManager.put(key, new ColorUIResource(Color.decode(value)));
            }
            else
            {
                // Font.decode accepts any text; an unknown family gives the default font instead
                // of failing.
                UIManager.put(key, new FontUIResource(Font.decode(value)));
            }
        }
    }
}
