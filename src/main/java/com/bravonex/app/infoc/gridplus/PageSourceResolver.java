/*
 * Translates the global AppState.sourceType into the byte code that analytics events report.
 */
package com.bravonex.app.infoc.gridplus;

import com.bravonex.app.common.AppState;

public class PageSourceResolver {
    // Maps the current source type to the value reported in events.
    public static byte resolveSourceType() {
        byte result = 1;

        // Some codes share a result, so 1 and 20 both give 3. Any unlisted value, for example 7,
        // falls to default and yields 99, and every branch overwrites the initial 1.
        switch (AppState.sourceType) {
            case 0: {
                result = 1;
                break;
            }
            case 5: {
                result = 2;
                break;
            }
            case 1:
            case 20: {
                result = 3;
                break;
            }
            case 4: {
                result = 6;
                break;
            }
            case 14: {
                result = 8;
                break;
            }
            case 15: {
                result = 10;
                break;
            }
            default:
                result = 99;
        }

        return result;
    }
}
