/* Stand-in for MVPArms (com.jess.arms): the image loader choice handed to GlobalConfigModule; images load through GlideArms. */
package com.jess.arms.http.imageloader.glide;

public class GlideImageLoaderStrategy {
}
