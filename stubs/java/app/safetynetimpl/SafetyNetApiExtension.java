// Stand-in for Play services' SafetyNet internals (play-services-safetynet is not served here).
package app.safetynetimpl;

/** Stand-in for the internal SafetyNet API object that SafetyNet.ATTESTATION_API holds. */
public final class SafetyNetApiExtension {
}
