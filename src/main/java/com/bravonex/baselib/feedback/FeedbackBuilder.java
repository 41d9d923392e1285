package com.bravonex.baselib.feedback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects one user feedback: its type code, subject, description, contact, IM name and the
 * paths of attached screenshots. build() freezes them into a Feedback for FeedbackSender.
 */
public class FeedbackBuilder {
    private int typeCode;
    private String subject = "";
    private String content = "";
    private String contact = "";
    private String imName = "";
    private List<String> imagePaths = new ArrayList<>();

    public FeedbackBuilder setTypeCode(int typeCode) {
        this.typeCode = typeCode;
        return this;
    }

    public FeedbackBuilder setSubject(String subject) {
        this.subject = subject == null ? "" : subject;
        return this;
    }

    public FeedbackBuilder setContent(String content) {
        this.content = content == null ? "" : content;
        return this;
    }

    public FeedbackBuilder setContact(String contact) {
        this.contact = contact == null ? "" : contact;
        return this;
    }

    public FeedbackBuilder setImName(String imName) {
        this.imName = imName == null ? "" : imName;
        return this;
    }

    public FeedbackBuilder setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths == null ? new ArrayList<String>() : new ArrayList<>(imagePaths);
        return this;
    }

    public Feedback build() {
        return new Feedback(typeCode, subject, content, contact, imName, imagePaths);
    }

    public static final class Feedback {
        public final int typeCode;
        public final String subject;
        public final String content;
        public final String contact;
        public final String imName;
        public final List<String> imagePaths;

        Feedback(int typeCode, String subject, String content, String contact, String imName, List<String> imagePaths) {
            this.typeCode = typeCode;
            this.subject = subject;
            this.content = content;
            this.contact = contact;
            this.imName = imName;
            this.imagePaths = Collections.unmodifiableList(imagePaths);
        }
    }
}
