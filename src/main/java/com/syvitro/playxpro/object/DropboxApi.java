package com.syvitro.playxpro.object;

/**
 * Answer of the Dropbox /2/files/get_temporary_link (MyApiV2.getLinkDropboxApi). No caller reads a field.
 */
public class DropboxApi {
}
