/*
 * Lists the platforms a share request can target, with ANY as a catch-all.
 */
package de.gardavia.stoppycar.enums;

public enum SocialMediaPlatform {
    ANY, GOOGLE_PLUS, TWITTER, FACEBOOK
}
