package com.zoho.creator.a.sectionlist

/** An error an application dashboard shows in place of its sections. */
sealed class ErrorData

/** An error with its message. */
class GenericError(val message: String) : ErrorData()

/** A work app whose setup is not complete yet. */
class WorkAppSetupInCompleteError : ErrorData()
