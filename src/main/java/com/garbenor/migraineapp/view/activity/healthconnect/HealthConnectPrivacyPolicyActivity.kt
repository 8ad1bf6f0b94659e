/*
 * Shows a privacy-policy screen. It inflates the layout and wires a link text to open the policy
 * URL. It wires two controls to close the screen. It then fills two text views with bulleted,
 * styled text. showPrivacySections turns five title/detail string pairs into entries through
 * appendBulletWithDetail. showBulletPoints turns one newline-separated string into entries through
 * appendBullet. Each helper reads builder.length before appending to find its own range, so
 * entries must be appended one after another into the same builder.
 */
package com.garbenor.migraineapp.view.activity.healthconnect

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.LeadingMarginSpan
import android.text.style.StyleSpan
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.ui.binding.DetailBinding
import res.R
import cache.retrofit.ActivityUtils

class HealthConnectPrivacyPolicyActivity : AppCompatActivity() {

    private lateinit var binding: DetailBinding

    companion object

    // Bullet and indent cover the whole entry; colour and style cover only the text.
    // The last entry gets no trailing blank line.
    private fun appendBullet(
        builder: SpannableStringBuilder,
        text: String,
        bulletColor: Int,
        indent: Int,
        isLast: Boolean = false
    ) {
        // The margin is indent plus 10 px, so with a 24 px indent the wrapped lines of an entry
        // start 34 px in.
        val span = arrayOf(
            BulletSpans.createBulletSpan(indent, bulletColor, 10),
            LeadingMarginSpan.Standard(indent + 10)
        )

        // Both offsets are taken before anything is appended, so every span starts at this entry's
        // first character.
        val start = builder.length
        val attrs = arrayOf(
            ForegroundColorSpan(bulletColor),
            StyleSpan(Typeface.NORMAL)
        )
        val textStart = builder.length

        if (isLast)
            builder.append(text)
        else
            builder.append("$text\n\n")

        // SPAN_INCLUSIVE_EXCLUSIVE keeps the span from growing when the next entry is appended at
        // its end, so each entry's styling stops at its own text.
        attrs.forEach {
            builder.setSpan(
                it,
                textStart,
                builder.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        span.forEach {
            builder.setSpan(it, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Builds a bold title line in bulletColor followed by the detail in textColor, both under one
     * bullet and margin. Example: title "A", detail "B", not last, appends "A\nB\n\n"; the title
     * spans cover "A\n", the detail spans cover "B\n\n", and the margin spans cover all five
     * characters.
     */
    private fun appendBulletWithDetail(
        builder: SpannableStringBuilder,
        title: String,
        detail: String,
        bulletColor: Int,
        textColor: Int,
        indent: Int,
        isLast: Boolean = false
    ) {
        val span = arrayOf(
            BulletSpans.createBulletSpan(indent, bulletColor, 10),
            LeadingMarginSpan.Standard(indent + 10)
        )

        val start = builder.length
        val titleAttrs = arrayOf(
            ForegroundColorSpan(bulletColor),
            StyleSpan(Typeface.BOLD)
        )
        val titleStart = builder.length
        builder.append("$title\n")
        titleAttrs.forEach {
            builder.setSpan(it, titleStart, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        val detailAttrs = arrayOf(
            ForegroundColorSpan(textColor),
            StyleSpan(Typeface.NORMAL)
        )
        val detailStart = builder.length

        if (isLast)
            builder.append(detail)
        else
            builder.append("$detail\n\n")

        detailAttrs.forEach {
            builder.setSpan(it, detailStart, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        // The bullet and margin are set last, from start to the final length, so they span title
        // and detail together.
        span.forEach {
            builder.setSpan(it, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.requestPortraitOrientation(this)

        binding = DetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ActivityUtils.applyWindowInsets(binding.root)

        // Tapping this text hands the policy URL from resources to an app that handles ACTION_VIEW
        // for it.
        binding.eighthText.setOnClickListener {
            val url = getString(R.string.privacyPolicyUrl)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }

        binding.actionButton.setOnClickListener {
            finish()
        }

        binding.image.setOnClickListener {
            finish()
        }

        showPrivacySections()
        showBulletPoints()
    }

    /**
     * Bullets and bold headings share the title colour, while details use the body colour. The
     * fifth pair has the last index, so it gets no trailing blank line.
     */
    private fun showPrivacySections() {
        val titleColor = ContextCompat.getColor(this, R.color.titleText)
        val textColor = ContextCompat.getColor(this, R.color.bodyText)
        val textIndent = resources.getDimensionPixelSize(R.dimen.bulletIndent)

        val sectionPairs = listOf(
            R.string.sectionTitle1 to R.string.sectionDetail1,
            R.string.sectionTitle2 to R.string.sectionDetail2,
            R.string.sectionTitle3 to R.string.sectionDetail3,
            R.string.sectionTitle4 to R.string.sectionDetail4,
            R.string.sectionTitle5 to R.string.sectionDetail5
        )

        val sections = sectionPairs.map { (titleResId, detailResId) ->
            getString(titleResId) to getString(detailResId)
        }
        val builder = SpannableStringBuilder()
        sections.forEachIndexed { i, (title, detail) ->
            appendBulletWithDetail(
                builder = builder,
                title = title,
                detail = detail,
                bulletColor = titleColor,
                textColor = textColor,
                indent = textIndent,
                isLast = i == sections.lastIndex
            )
        }
        // SpannedString copies the builder into immutable text, so later changes to the builder
        // would not reach the view.
        binding.thirdText.text = SpannedString(builder)
    }

    private fun showBulletPoints() {
        val textColor = ContextCompat.getColor(this, R.color.bodyText)
        val textIndent = resources.getDimensionPixelSize(R.dimen.bulletIndent)

        // Each line of the resource becomes one bullet. An empty resource yields one empty bullet,
        // and a trailing newline adds an empty last bullet. Example: "a\nb" gives two points, with
        // a blank line after the first.
        val points = getString(R.string.bulletPoints).split("\n")

        val builder = SpannableStringBuilder()
        // Here the bullet takes the body colour, unlike the sections, whose bullets match the
        // titles.
        points.forEachIndexed { i, point ->
            appendBullet(
                builder = builder,
                text = point,
                bulletColor = textColor,
                indent = textIndent,
                isLast = i == points.lastIndex
            )
        }
        binding.fifthText.text = SpannedString(builder)
    }
}
