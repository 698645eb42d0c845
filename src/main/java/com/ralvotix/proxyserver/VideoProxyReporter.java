/*
 * Collects per-key diagnostic records as JSON objects in a static map. startReport creates a
 * record, the add and set methods change fields only in a record that already exists, and
 * finishReport removes it. Every non-private method is static synchronized, so the map and the
 * shared formatter are used under one class lock. Some fields are counters raised per call, while
 * others are flags set to 1 or values overwritten each call. All failures inside are swallowed, so
 * reporting never throws to its callers.
 */
package com.ralvotix.proxyserver;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class VideoProxyReporter {

    public interface IReport {
    }


    private static IReport report;

    /**
     * Records keyed by request key, accessed only under the class lock.
     */
    private static final Map<String, JSONObject> records = new HashMap<>();
    /**
     * Fixed US symbols keep the decimal separator a dot, so round can parse its own output
     * whatever the default locale.
     */
    private static final DecimalFormat speedFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    private VideoProxyReporter() {
    }

    // Reporting is best effort: every failure is swallowed.

    static synchronized void startReport(String key) {
        try {
            // An existing record is kept, so a second startReport for the same key does not reset
            // its counts.
            JSONObject record = records.get(key);
            if (record == null) {
                record = new JSONObject();
                putField(record, "version", "");
                putField(record, "key", key);

                records.put(key, record);
            }
        } catch (Throwable t) {
        }
    }

    static synchronized void finishReport(String key) {
        try {
            // Once the record is removed, later calls for this key are ignored until startReport
            // runs again.
            JSONObject record = records.remove(key);
            if (record != null && report != null) {
                record.toString();
                record.optInt("type", 1);
            }
        } catch (Throwable t) {
        }
    }

    static synchronized void setType(String key, int type) {
        putToEntry(key, "type", type);
    }

    static synchronized void addDownloadBytes(String key, int bytes) {
        // Non-positive counts are ignored; positive ones add to the stored total, which starts at
        // 0 when absent.
        if (bytes > 0) {
            try {
                JSONObject entry = records.get(key);
                if (entry != null) {
                    putField(entry, "d_bytes", entry.optInt("d_bytes", 0) + bytes);
                }
            } catch (Throwable t) {
            }
        }
    }

    static synchronized void addWriteBytes(String key, int bytes) {
        if (bytes > 0) {
            try {
                JSONObject entry = records.get(key);
                if (entry != null) {
                    putField(entry, "w_bytes", entry.optInt("w_bytes", 0) + bytes);
                }
            } catch (Throwable t) {
            }
        }
    }

    static synchronized void recordMinSpeed(String key, float minSpeed) {
        // A negative speed means no one-second window was measured, so nothing is stored.
        if (minSpeed < 0) {
            return;
        }
        try {
            JSONObject record = records.get(key);
            if (record != null) {
                double recordSpeed = -1;
                // Keeps the lowest speed seen across calls: a stored 120.5 and a new 80.256 leave
                // 80.26.
                recordSpeed = record.optDouble("min_speed", recordSpeed);
                if (recordSpeed < 0) {
                    putField(record, "min_speed", round(minSpeed));
                } else {
                    putField(record, "min_speed", round(Math.min(recordSpeed, minSpeed)));
                }
            }
        } catch (Throwable t) {
        }
    }

    static synchronized void addErrCode(String key, int code) {
        try {
            JSONObject record = records.get(key);
            if (record != null) {
                // Counts each status code separately under err_code: a first 404 stores an entry
                // 404 with value 1, and a second raises it to 2.
                JSONObject children = record.optJSONObject("err_code");
                if (children == null) {
                    children = new JSONObject();
                    putField(children, String.valueOf(code), 1);

                    putField(record, "err_code", children);
                } else {
                    int c = children.optInt(String.valueOf(code));
                    ++c;
                    putField(children, String.valueOf(code), c);
                }
            }
        } catch (Throwable t) {
        }
    }

    static synchronized void addErrClen(String key) {
        // Flag rather than counter: it stays 1 however many times it is reported.
        int err = 1;
        putToEntry(key, "err_clen", err);
    }

    static synchronized void addErrMime(String key, String mime) {
        try {
            JSONObject record = records.get(key);
            if (record != null) {
                JSONObject c = record.optJSONObject("err_mime");
                if (c == null) {
                    c = new JSONObject();
                    putField(c, mime, 1);

                    putField(record, "err_mime", c);
                } else {
                    // Counts per mime string, the same way addErrCode counts per status code.
                    int count = c.optInt(mime);
                    ++count;
                    putField(c, mime, count);
                }
            }
        } catch (Throwable t) {
        }
    }

    static synchronized void addErrProxyTask(String key) {
        int err = 1;
        putToEntry(key, "err_proxy_task", err);
    }

    static synchronized void addErrParseRequest(String key, String err) {
        putToEntry(key, "err_parse_request", err);
    }

    static synchronized void addErrOutStream(String key) {
        int err = 1;
        putToEntry(key, "err_out_stream", err);
    }

    static synchronized void setDownloadTimes(String key, int times) {
        // The count is overwritten, not added, and only when positive.
        if (times > 0) {
            putToEntry(key, "dt_times", times);
        }
    }

    static synchronized void setProxyTimes(String key, int times) {
        if (times > 0) {
            putToEntry(key, "pt_times", times);
        }
    }

    static synchronized void setNetworkTimes(String key, int times) {
        if (times > 0) {
            putToEntry(key, "nt_times", times);
        }
    }

    static synchronized void addErrSsocCre(String key) {
        int errs = 1;
        putToEntry(key, "err_ssoc_cre", errs);
    }

    static synchronized void addErrSsocBound(String key) {
        int errs = 1;
        putToEntry(key, "err_ssoc_bound", errs);
    }

    static synchronized void addErrPing(String key) {
        int errs = 1;
        putToEntry(key, "err_ping", errs);
    }

    static synchronized void addErrSocApt(String key) {
        int errs = 1;
        putToEntry(key, "err_soc_apt", errs);
    }

    static synchronized void setErrSsState(String key, int errorState) {
        putToEntry(key, "err_ss_state", errorState);
    }

    static synchronized void addErrSocket(String key) {
        try {
            JSONObject record = records.get(key);
            if (record != null) {
                // Counts every call, starting from 0 when the field is absent.
                int errorSocket = record.optInt("err_socket", 0);
                ++errorSocket;
                putField(record, "err_socket", errorSocket);
            }
        } catch (Throwable t) {
        }
    }

    static synchronized void addErrUnknownHost(String key) {
        try {
            JSONObject record = records.get(key);
            if (record != null) {
                int errorUnknownHost = record.optInt("err_unknown_host", 0);
                ++errorUnknownHost;
                putField(record, "err_unknown_host", errorUnknownHost);
            }
        } catch (Throwable t) {
        }
    }

    static synchronized void addErrTimeout(String key) {
        try {
            JSONObject record = records.get(key);
            if (record != null) {
                int errorTimeout = record.optInt("err_timeout", 0);
                ++errorTimeout;
                putField(record, "err_timeout", errorTimeout);
            }
        } catch (Throwable t) {
        }
    }


    static synchronized void addCacheHit(String key, int rl, int tl) {
        try {
            JSONObject record = records.get(key);
            if (record != null) {
                // r_len and t_len are overwritten on each hit, so only the latest hit remains;
                // ProxyTask passes -1 for t_len when no header info is known.
                JSONObject children = record.optJSONObject("cache_hit");
                if (children == null) {
                    children = new JSONObject();
                    putField(record, "cache_hit", children);
                }
                putField(children, "r_len", rl);
                putField(children, "t_len", tl);
            }
        } catch (Throwable t) {
        }
    }


    static synchronized void addWTimes(String key) {
        try {
            JSONObject record = records.get(key);
            if (record != null) {
                // Counts cache reads in ProxyTask that gave up after too many empty waits.
                int wt = record.optInt("w_times", 0);
                ++wt;
                putField(record, "w_times", wt);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Not synchronized itself; every caller shown holds the class lock.
     */
    private static void putToEntry(String key, String filedName, Object val) {
        try {
            JSONObject record = records.get(key);
            if (record != null) {
                putField(record, filedName, val);
            }
        } catch (Throwable t) {
        }
    }

    private static void putField(JSONObject json, String key, Object value) {
        try {
            // Any exception from json.put is swallowed here.
            json.put(key, value);
        } catch (Throwable t) {
        }
    }

    /**
     * Rounds to two decimals by formatting and then reparsing, so 3.14159 becomes 3.14; on any
     * failure the value is returned unrounded.
     */
    private static double round(double minSpeed) {
        try {
            return Double.parseDouble(speedFormat.format(minSpeed));
        } catch (Throwable t) {
        }
        return minSpeed;
    }
}
