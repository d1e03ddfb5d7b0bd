#!/bin/bash
# Echo step: prints its text.
echo "$AC6_ECHO_TEXT"
