package com.cs.kep.signer.upload;

public class MultipartUtility {

    public MultipartUtility(String requestURL, String charset, boolean useAlternativeMethod) throws java.io.IOException {
        throw new UnsupportedOperationException("Upload of the signed results: issue 4");
    }

    public void addFilePart(String fieldName, byte[] data, boolean useAlternativeMethod) throws java.io.IOException {
    }

    public void finish(boolean useAlternativeMethod) throws java.io.IOException {
    }
}
