/*
 * Adds no fields of its own; only what BaseResponseVM defines.
 */
package it.dbinfo.iodono.Library.Models;

public class SetPasswordResponse10VM extends BaseResponseVM{
}
