/*
 * Empty final class with no members.
 */
package com.torbedor.iReader.core.download;

public final class DownloadConstants {
}
