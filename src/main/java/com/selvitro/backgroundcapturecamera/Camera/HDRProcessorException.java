/*
 * Checked exception type adding no members beyond those inherited from Exception.
 */
package com.selvitro.backgroundcapturecamera.Camera;

public final class HDRProcessorException extends Exception
{

}
