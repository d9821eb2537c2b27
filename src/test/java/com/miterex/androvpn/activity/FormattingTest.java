package com.miterex.androvpn.activity;

import static org.junit.Assert.assertEquals;

import com.miterex.androvpn.R;

import java.util.Locale;

import org.junit.Test;

public class FormattingTest {

    @Test
    public void formatsSizes() {
        assertEquals("999 B", FileSizeFormatter.formatBytes(999, true));
        assertEquals("1.5 KiB", FileSizeFormatter.formatBytes(1536, false));
        assertEquals("2.0 MB", FileSizeFormatter.formatBytes(2_000_000, true));
        Locale.setDefault(Locale.US);
        assertEquals("5", FileSizeFormatter.formatMegabytes(5_242_880));
    }

    @Test
    public void mapsErrorCodes() {
        assertEquals(R.string.devices_exceed, ErrorCodeMapper.getErrorResId("DEVICE_EXCEED"));
        assertEquals(R.string.sessions_exceed, ErrorCodeMapper.getErrorResId("SESSIONS_EXCEED"));
        assertEquals(R.string.app_error, ErrorCodeMapper.getErrorResId(null));
    }
}
