/*
 * Builds QR code bitmaps with ZXing and turns drawables into bitmaps. Both QR builders return null
 * for empty text or when encoding throws a WriterException. One paints a plain two-colour code
 * with high error correction and no margin; the other paints black modules with a scaled icon
 * copied into the centre.
 */
package com.dralania.mokeng.app.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.TextUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.util.Hashtable

/**
 * 生成二维码
 */
fun createImage(text: String, w: Int, h: Int, color_black: Int, color_white: Int): Bitmap? {
    // Empty text returns null before any encoder is created.
    if (TextUtils.isEmpty(text)) {
        return null
    }
    try {
        val qrParam = Hashtable<EncodeHintType, Any>()
        //设置utf-8，防止乱码
        qrParam[EncodeHintType.CHARACTER_SET] = "utf-8"
        //设置容错级别
        qrParam[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
        //设置空白边距为0
        qrParam[EncodeHintType.MARGIN] = 0
        //qrcode写码类
        val qRCodeWriter = QRCodeWriter()
        //写码录入
        val bitMatrix = qRCodeWriter.encode(text, BarcodeFormat.QR_CODE, w, h, qrParam)
        // Pixels are stored row by row at y*w+x, so x=3, y=2, w=100 lands at 203; setPixels uses w
        // as the stride to match.
        val pixels = IntArray(w * h)
        for (y in 0 until h) {
            for (x in 0 until w) {
                //写码为true时设为color_black，否则设为color_white
                if (bitMatrix.get(x, y)) {
                    pixels[y * w + x] = color_black
                } else {
                    pixels[y * w + x] = color_white
                }
            }
        }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        return bitmap
    } catch (e: WriterException) {
        e.printStackTrace()
    }

    return null
}

/**
 * 获取二维码带图片
 */
fun createCode(string: String, mBitmap: Bitmap, totalSize: Int, iconSize: Int): Bitmap? {
    if (TextUtils.isEmpty(string)) {
        return null
    }
    try {
        //matrix 只是为了放大、缩小图片用
        val matrix = Matrix()
        // Scales the source to iconSize by iconSize without keeping its shape: a 200×100 bitmap
        // with iconSize 50 gets factors 0.25 and 0.5.
        matrix.setScale(iconSize / mBitmap.width.toFloat(), iconSize / mBitmap.height.toFloat())
        val mIcon = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.width, mBitmap.height, matrix, false)//缩放图片
        val hst = Hashtable<EncodeHintType, Any>()
        hst[EncodeHintType.CHARACTER_SET] = "UTF-8"
        val bitMatrix = MultiFormatWriter().encode(string,
                BarcodeFormat.QR_CODE, totalSize, totalSize, hst)

        // The size is read back from the matrix rather than taken from totalSize, so the centre,
        // the loops and the output bitmap all follow what the encoder produced.
        val bitWidth = bitMatrix.width
        val bitHeigth = bitMatrix.height
        //二维码图片的中心点
        val bitCenter = bitWidth / 2
        val bitCenterY = bitHeigth / 2
        val pixels = IntArray(bitWidth * bitHeigth)
        for (y in 0 until bitHeigth) {
            for (x in 0 until bitWidth) {
                // The strict bounds make the icon window iconSize-1 pixels wide for an even
                // iconSize: with centre 100 and iconSize 40, x runs from 81 to 119, which maps to
                // icon columns 1 to 39.
                if (x > bitCenter - iconSize / 2 && x < bitCenter + iconSize / 2 && y > bitCenterY - iconSize / 2
                        && y < bitCenterY + iconSize / 2) {
                    pixels[y * bitWidth + x] = mIcon.getPixel(x - bitCenter + iconSize / 2, y - bitCenterY + iconSize / 2)
                } else if (bitMatrix.get(x, y)) {
                    // Dark modules become opaque black; light modules keep the array's initial 0,
                    // which is fully transparent.
                    pixels[y * bitWidth + x] = -0x1000000
                }
            }
        }
        val bitmap = Bitmap.createBitmap(bitWidth, bitHeigth, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, bitWidth, 0, 0, bitWidth, bitHeigth)
        return bitmap
    } catch (e: WriterException) {
        e.printStackTrace()
    }
    return null
}

/**
 * Needs a positive intrinsic width and height, since createBitmap rejects sizes of zero or less;
 * opaque drawables get RGB_565 with no alpha, and all others get ARGB_8888.
 */
fun drawableToBitmap(drawable: Drawable): Bitmap {
    val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            if (drawable.opacity != PixelFormat.OPAQUE)
                Bitmap.Config.ARGB_8888
            else
                Bitmap.Config.RGB_565)
    val canvas = Canvas(bitmap)
    // Bounds are set to the full bitmap so that the drawable fills the canvas it draws into.
    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    drawable.draw(canvas)
    return bitmap
}
