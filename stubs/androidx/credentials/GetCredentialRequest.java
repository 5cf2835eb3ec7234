// Stand-in for Credential Manager's request: the options asked for.
package androidx.credentials;

import java.util.ArrayList;
import java.util.List;

public class GetCredentialRequest {
    private final List<CredentialOption> credentialOptions = new ArrayList<>();

    public List<CredentialOption> getCredentialOptions() {
        return credentialOptions;
    }

    public static final class Builder {
        private final GetCredentialRequest request = new GetCredentialRequest();

        public Builder addCredentialOption(CredentialOption option) {
            request.credentialOptions.add(option);
            return this;
        }

        /**
         * A request with no options builds here, while the library rejects an empty option list.
         */
        public GetCredentialRequest build() {
            return request;
        }
    }
}
