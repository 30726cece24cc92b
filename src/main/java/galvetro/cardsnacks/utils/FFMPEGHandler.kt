/*
 * Builds FFmpeg command lines for common media jobs and runs them through the mobile-ffmpeg
 * FFmpeg.execute call, which returns an integer result code. Each helper lives in the companion
 * object and is used statically, with no shared state between calls. Only addAudio and the private
 * frame dump return that code, and extractFrames treats 0 as success. The other helpers run the
 * command and discard the result.
 */
package galvetro.cardsnacks.utils

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.arthenica.mobileffmpeg.FFmpeg
import java.io.File
import java.util.Locale

class FFMPEGHandler {
    companion object {
        private val TAG = "mobile-ffmpeg"

        fun addAudio(input : String, audio : String, output: String, bitrate : Int, samplerate : Int) : Int {
            // Copies the video stream from the first input unchanged and re-encodes the second
            // input's audio to stereo AAC at the given sample rate and bitrate.
            val command = "-y -i $input -i $audio -map 0:v:0 -map 1:a:0 -vcodec copy -acodec aac -ar $samplerate -ac 2 -b:a ${bitrate} -strict -2 -async 1 $output"
            return FFmpeg.execute(command)
        }

        fun extractAudio(input : String, output: String, from : Float? = null, to: Float? = null) {
            // Each range bound is added only when it is given, so passing neither extracts the
            // whole audio track.
            val command = "-y -i $input ${if (from != null) "-ss $from " else ""}${if (to != null) "-to $to " else ""}-map 0:a:0 -vcodec null -acodec copy -strict -2 -async 1 $output"
            Log.i(TAG, command)
            FFmpeg.execute(command)
        }

        fun mixAudio(input : List<String>, output: String) {
            if (input.isNotEmpty()) {
                var command = "-y"
                input.forEach{ command += " -i $it" }
                // amix mixes all inputs together, and duration=longest makes the output as long as
                // the longest input.
                command += " -filter_complex amix=inputs=${input.size}:duration=longest -strict 2 -async 1 $output"
                FFmpeg.execute(command)
            }
        }

        private fun dumpFramesToStorage(input : String, fps : Float, outputDir : String) : Int
            = FFmpeg.execute("-i $input -r $fps $outputDir/frame%05d.bmp")

        fun dumpFramesToStorage(input : String, from : Long, to : Long, fps: Int, outputDir: String) {
            // Frame numbering starts where this segment begins. For example, at fps 30 and from
            // 2500 ms, floor(30 × 2.5) gives 75, so the first file is frame00075.bmp.
            val startIndex : Int = kotlin.math.floor(fps * (from / 1000f)).toInt()

            // Locale.US makes the seconds use a dot as the decimal separator, which FFmpeg can
            // parse. The "-ss" option placed before "-i" seeks in the input.
            val command = String.format(Locale.US, "-ss %.4f -to %.4f -i %s -r %d -start_number %d %s", from / 1000f, to / 1000f, input, fps, startIndex, "$outputDir/frame%05d.bmp")
            FFmpeg.execute(command)
        }

        fun extractFrames(context : Context, input : String, fps : Float) : List<Bitmap>? {
            val frameDir = "${context.filesDir}/ffmpegFrameBuffer/"
            val ffmpegFrameBuffer = File(frameDir)
            // The buffer directory is wiped first, so frames left over from an earlier run are not
            // read back.
            if (ffmpegFrameBuffer.exists()) {
                ffmpegFrameBuffer.deleteRecursively()
            }
            ffmpegFrameBuffer.mkdirs()
            val result = dumpFramesToStorage(input, fps, frameDir)
            if (result == 0) return files2Bitmaps(frameDir)

            return null
        }

        fun framesToVideo(input : String, output: String, framerate : Int, audio : String? = null) {
            val audioCommand = if (audio != null) "-i $audio -map 0:v:0 -map 1:a:0 -c:a aac" else ""
            // The input is a directory of frames named with nine-digit zero-padded numbers and
            // ending in .jpg. When audio is given, it is mapped in and encoded as AAC.
            val command = "-i $input/%09d.jpg ${audioCommand} -c:v mpeg4 -r $framerate -y -movflags +faststart $output"
            FFmpeg.execute(command)
        }

        fun trimVideo(input : String, output: String, from : String, to : String) {
            // Both streams are copied without re-encoding.
            val command = "-y -i $input -vcodec copy -acodec copy -ss $from -to $to -strict -2 -async 1 $output"
            FFmpeg.execute(command)
        }

        fun transcodeVideo(input : String, output: String) {
            val command = "-y -i $input -c:v mpeg4 -c:a aac -strict -2 -async 1 $output"
            FFmpeg.execute(command)
        }

        fun getVideoData(input : String)
            = FFmpeg.getMediaInformation(input)
    }
}
