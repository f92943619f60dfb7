package com.fensator.mobile.tuportal.utils;

import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.view.Global;

import java.text.SimpleDateFormat;

public final class DateUtils {

    /**
     * One formatter is shared by every method here, so all of them print dates in the pattern held
     * by Global.
     */
    private static final SimpleDateFormat sdf = Global.getInstance().getSdf();
    /**
     * Expiration values above this are shown as "until stock lasts" instead of a date:
     * 31,536,000,000,000 ms is 1000 years of 365 days after the epoch.
     */
    private static final long WHILE_STOCK_LASTS_PEAK = 31536000000000l;

    private DateUtils() {

    }

    /**
     * Validity of leaflet
     * Below peak value it's fixed date older it's validity due to stock quantities
     *
     * @param leaflet
     * @return part of text for validity
     */

    public static String getUntilDate(Leaflet leaflet) {
        StringBuffer sb = new StringBuffer("Ważna");
        // Only values strictly above the peak count as "until stock lasts"; the peak itself is
        // still formatted as a date.
        if (leaflet.getExpirationDate() > WHILE_STOCK_LASTS_PEAK) {
            sb.append(" do wyczerpania zapasów");
        } else {
            sb.append(" do: ");
            sb.append(sdf.format(leaflet.getExpirationDate()));
        }
        return sb.toString();
    }


    /**
     * From: DATE
     * Until: DATE
     * From:DATE
     * Until when stock lasts
     *
     * @param leaflet
     * @return
     */
    public static String getFullDate(Leaflet leaflet) {
        StringBuffer sb = new StringBuffer("Od: ");
        sb.append(sdf.format(leaflet.getStartDate()) + "\n");
        // The start date is always printed, even when the end is open.
        if (leaflet.getExpirationDate() > WHILE_STOCK_LASTS_PEAK) {
            sb.append("Do wyczerpania zapasów");
        } else {
            sb.append("Do: ");
            sb.append(sdf.format(leaflet.getExpirationDate()));
        }
        return sb.toString();
    }

    /**
     * Get expiration date of leaflet
     *
     * @param leaflet
     * @return
     */
    public static String getExpirationDate(Leaflet leaflet) {
        return leaflet.getExpirationDate() > WHILE_STOCK_LASTS_PEAK ? "wyczerpania zapasów" :
                sdf.format(leaflet.getExpirationDate());
    }

    /**
     * Get from date to date format string
     *
     * @param leaflet
     * @return
     */
    public static String getSinceToDates(Leaflet leaflet) {
        StringBuffer sb = new StringBuffer();
        sb.append("Od ").append(sdf.format(leaflet.getStartDate()));
        sb.append(" do ");
        // Reuses getExpirationDate so the open-ended case reads the same as on other screens.
        sb.append(getExpirationDate(leaflet));
        return sb.toString();
    }

}
