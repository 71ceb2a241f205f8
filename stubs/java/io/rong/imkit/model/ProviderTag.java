// Stand-in for the IM UI kit's ProviderTag: how a message provider's messages are shown.
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import io.rong.imlib.model.MessageContent;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ProviderTag {
    Class<? extends MessageContent> messageContent();
    boolean showPortrait() default true;
    boolean centerInHorizontal() default false;
    boolean hide() default false;
    boolean showWarning() default true;
    boolean showProgress() default true;
    boolean showSummaryWithName() default true;
    boolean showReadState() default false;
}
