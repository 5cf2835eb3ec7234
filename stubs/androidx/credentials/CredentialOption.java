// Stand-in for Credential Manager's option type.
package androidx.credentials;

public abstract class CredentialOption {
}
